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
 * List screen for one bundled playlist. Playback runs in AudioService, which is bound from onStart
 * to onStop. Loading, expanding and saving the playlist go through Audio77109_PlaylistManager, and
 * the results come back as broadcasts. Downloads go through AudioCacheService.
 */
public class Audio77109 extends SherlockListActivity implements View.OnClickListener {
    private static HomeUpHelper themeHelper = new HomeUpHelper();
    private static boolean enabledFlag = true;
    /**
     * Created with the activity, so posted runnables run on the main thread after the current
     * callback has returned.
     */
    private final Handler handler = new Handler();
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;
    AudioItem pendingItem;
    boolean pendingSync;
    SeekBar seekBar;
    TextView timeCurrentView;
    String statusText;
    Playlist playlist;
    PlaylistLoader loadingTask;
    /**
     * -1 means the theme has not been read yet; onCreate loads it only once.
     */
    int themeIndex = -1;
    AudioService audioService;
    boolean serviceActive;
    AudioCacheService cacheService;
    InfoTask infoTask;
    ProgressTimer progressTimer;
    Runnable seekUpdater;
    boolean pendingStop = false;
    /**
     * Stays -1 until onCreate reads the display rotation.
     */
    private int rotation = -1;
    /**
     * Set when a refresh spinner is asked for before the options menu exists; onCreateOptionsMenu
     * shows it later.
     */
    private boolean progressPending;
    private boolean needRefreshAction;
    /**
     * Added to list positions to turn them into playlist indices, both in the click handler and in
     * the context-menu handlers.
     */
    private int listOffset;
    /**
     * List scroll state, saved in onSaveInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    private View trackInfoView;
    private PlayerType playerType = PlayerType.STREAM;
    private Audio77109$PlaylistManagerReceiver playlistReceiver;
    private MenuItem refreshItem;
    private Audio77109$AudioServiceReceiver audioReceiver;
    private Audio77109$SetRingtoneReceiver ringtoneReceiver;
    private Toast toast = null;
    private PlaylistCacheTaskV2 audioTask;
    private boolean playlistExpandable;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private TextView timeTotalView;
    private ImageView frostingView;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * bindRequested stops a second bindService while one is still outstanding. onStop clears both
     * flags after unbinding, so onStart can bind again.
     */
    boolean serviceBound = false;
    boolean bindRequested = false;
    /**
     * Feature switches, checked both when the context menu is built and when one of its items is
     * handled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private ServiceConnection audioConnection = new ServiceConnectionV2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection61(this);

    /**
     * progressTimer blinks the current time while paused; seekUpdater is posted one second ahead
     * from updateSeekBar while playing.
     */
    public Audio77109() {
        progressTimer = new ProgressTimer(new BlinkRunnable38(this));
        seekUpdater = new ProgressUpdater18(this);
    }

    /**
     * Builds the share text for one item. Title "T", artist "A" and year "Y" give "T (A, Y)", and
     * links get their uri appended after a space. Without a title only the uri is used. A non-empty
     * result passes through the listening_to format; a null item gives "".
     */
    private String describeItem(AudioItem audioitem) {
        String title;
        if (audioitem != null) {
            title = audioitem.getTitle();
            if (title != null && title.length() > 0) {
                String artist = audioitem.getArtist();
                String album = audioitem.getAlbum();
                String year = audioitem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of artist, album or year is
                // non-empty, so an empty "()" never appears.
                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";

                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasAlbum) {
                        title = title + album;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }
                if (audioitem.isUriShared()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + audioitem.getUri();
                }
            } else {
                String location = audioitem.getUri();
                title = "";
                if (location != null && location.length() > 0) {
                    title = audioitem.getUri();
                }
            }
        } else {
            title = "";
        }
        return title.length() > 0 ? getString(com.lanrera.fullmp3.tatadev.R.string.listening_to, title) : "";
    }

    /**
     * i is a playlist index; j is the sound type as named by getTypeName: 1 ringtone, 2
     * notification, 4 alarm. The work itself is done by SetRingtoneService, and every refusal ends
     * in a long toast.
     */
    private void setAsRingtone(int i, int j) {
        // Nothing is sent unless external storage reports "mounted", the value of
        // Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState()))
            if (playlist != null) {
                AudioItem audioitem = null;
                // An out-of-range index leaves the item null and ends in the could-not-get-item
                // toast.
                if (playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                if (audioitem != null) {
                    // Live streams are always refused, whatever the type.
                    if (audioitem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(com.lanrera.fullmp3.tatadev.R.string.unable_to_set_live_stream,
                                getTypeName(j)), 1).show();
                    } else if (hasTelephony() || j != 1) {
                        Intent intent = new Intent(this, com.lanrera.fullmp3.tatadev.SetRingtoneService.class);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
                    } else {
                        Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    }
                } else {
                    Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_no_playlist, 1).show();
            }
        else
            Toast.makeText(this, getString(com.lanrera.fullmp3.tatadev.R.string.unable_to_set_no_external_storage,
                    getTypeName(j)), 1).show();
    }

    /**
     * Asks the manager to load the saved playlist file. l is the maximum age in milliseconds. The
     * reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter falls back to
     * expandPlaylist.
     */
    private void loadPlaylist(long l) {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.action.LOAD", null, this, com.lanrera.fullmp3.tatadev.Audio77109_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77109_playlist.json");
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Does nothing when listview is null. Creates the adapter on first use and afterwards only
     * swaps its playlist, then restores the position stored by saveListPosition.
     */
    void refreshList(ListView listview) {
        if (listview != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, com.lanrera.fullmp3.tatadev.R.layout.audio_list_row_audio77109));
            } else {
                PlaylistAdapter playlistadapter = (PlaylistAdapter) getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null) {
                // The defaults of 0 and 0 put the list at its top when nothing was saved.
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            // When pendingSync is set, playback starts from track 0 if the service is stopped or
            // is active on another playlist. The flag is then cleared so this happens only once.
            if (pendingSync && playlist != null && audioService != null) {
                boolean flag = playlist.matches(audioService.getPlaylist());
                // Parsed as isStopped() || (isActive() && !flag).
                if (audioService.isIdle() || audioService.isActive() && !flag) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder playorder) {
        ImageView imageview = (ImageView) findViewById(com.lanrera.fullmp3.tatadev.R.id.indicator_shuffle);
        if (imageview != null) {
            switch (playorder) {
                case SEQUENTIAL:
                    imageview.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    imageview.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    imageview.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to both the activity's playlist and the service's playlist, stores it
     * under PLAYLIST_MODE and toasts s when it is non-empty.
     */
    private void setPlaylistMode(PlayOrder playorder, String s) {
        if (playlist != null) {
            playlist.setPlayOrder(playorder);
            if (playorder == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playorder);
            // The service's copy is reshuffled only when its shuffle order differs from the
            // activity's, so an order both already share is not shuffled twice.
            if (playorder == PlayOrder.SHUFFLE
                    && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playorder);
        SharedPreferences sharedpreferences =
                getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", 0);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                // Saved as the enum name and read back with valueOf, so renaming a constant breaks
                // stored values.
                editor.putString("PLAYLIST_MODE", playorder.name());
                // commit() writes to disk before returning.
                editor.commit();
            }
        }
        // Menu callers pass null to change the mode without a toast.
        if (s != null && s.length() > 0)
            showToast(s);
    }

    void updateRepeatIndicator(RepeatMode repeatmode) {
        ImageView imageview = (ImageView) findViewById(com.lanrera.fullmp3.tatadev.R.id.indicator_repeat);
        if (imageview != null) {
            switch (repeatmode) {
                case OFF:
                    imageview.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    imageview.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    imageview.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    imageview.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Same pattern as setPlaylistMode, for repeat: service, playlist, indicator, REPEAT_MODE
     * preference, then an optional toast.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s) {
        if (audioService != null)
            audioService.setRepeatMode(repeatmode);
        if (playlist != null)
            playlist.setRepeatMode(repeatmode);
        updateRepeatIndicator(repeatmode);
        SharedPreferences sharedpreferences =
                getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", 0);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * A single Toast is reused, so rapid toggles replace its text instead of queueing new toasts.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", 0);
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Shows pause only when flag is true and the service holds this playlist; otherwise shows
     * play. Visibility 8 is GONE and 0 is VISIBLE.
     */
    void updatePlayPauseButtons(boolean flag) {
        boolean flag1 = false;
        if (flag && isPlayingThisPlaylist())
            flag1 = true;
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.play);
        }
        if (playButton != null) {
            if (flag1) {
                playButton.setVisibility(8);
            } else {
                playButton.setVisibility(0);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.pause);
        }
        if (pauseButton != null) {
            if (flag1) {
                pauseButton.setVisibility(0);
            } else {
                pauseButton.setVisibility(8);
            }
        }
    }

    // True when the cache service holds a downloaded file for the given uri.
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    static void clearCacheState(final Audio77109 audio) {
        if (audio.audioTask != null) {
            audio.audioTask.cancel(true);
        }
        audio.audioTask = new PlaylistCacheTaskV2();
        audio.audioTask.audio = audio;
        audio.audioTask.execute();
    }

    /**
     * Shows the stored shuffle and repeat modes and the play or pause button.
     */
    void refreshPlayback() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
        updatePlayPauseButtons(audioService != null && audioService.isPlaying());
    }

    /**
     * Forgets the track information of the last dialog before new information is filled in.
     */
    static void resetTrackInfo(final Audio77109 audio) {
        audio.trackInfoTitle = null;
        audio.trackInfoArtist = null;
        audio.trackInfoAlbum = null;
        audio.trackInfoYear = null;
        audio.trackInfoShoutcast = null;
        audio.trackInfoDescription = null;
    }

    /**
     * The track information fetch is over: drops its task and item.
     */
    static void prepareTrackInfo(final Audio77109 audio) {
        audio.infoTask = null;
        audio.pendingItem = null;
    }

    /**
     * A new track information dialog opens scrolled to the top.
     */
    static void refreshTrackInfo(final Audio77109 audio) {
        audio.trackInfoScrollY = 0;
    }

    /**
     * i is a playlist index and is also used as an adapter position, so the list adapter must
     * already be set. The index is stored even when playback cannot start.
     */
    void playTrack(int i) {
        if (playlist != null)
            playlist.setCurrentIndex(i);
        if ((AudioItem) getListAdapter().getItem(i) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-resume is switched off before the explicit play request.
            audioService.setAutoAdvance(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", i);
            startService(intent);
            // Nulled so that updateSeekBar reads the now-playing title from the service again.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                // Flag 1 is BIND_AUTO_CREATE. When the activity is already bound, the seek bar is
                // refreshed directly instead.
                bindService(intent, audioConnection, 1);
            } else {
                updateSeekBar();
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the track that is currently playing.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldplaylist = audioService.getPlaylist();
            if (oldplaylist != null) {
                Playlist.checkState();
                // When the service already runs on this exact playlist, the index transfer is
                // skipped and only the playback state is copied.
                if (!oldplaylist.isEqualTo(playlist)) {
                    // A different playlist in the service is left as it is, and nothing is handed
                    // over.
                    if (!oldplaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The old index is kept only while it still points at the item the service is
                    // playing. Otherwise that item is looked up in the new list, first as an item,
                    // then by uri, or the index becomes -1.
                    int index = oldplaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(oldplaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(item.getUri());
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // Copies the service state so the new playlist reflects whether it is playing or
                // paused.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    private void setTimeTotal(String s) {
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(com.lanrera.fullmp3.tatadev.R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(s);
    }

    /**
     * Only 1, 2 and 4 are accepted; any other type throws IllegalArgumentException.
     */
    private String getTypeName(int i) {
        String s = null;
        switch (i) {
            case 2:
                s = getString(com.lanrera.fullmp3.tatadev.R.string.notification_sound);
                break;

            case 4:
                s = getString(com.lanrera.fullmp3.tatadev.R.string.alarm_sound);
                break;

            case 1:
                s = getString(com.lanrera.fullmp3.tatadev.R.string.ringtone);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + i);
        }
        return s;
    }

    void setTimeCurrent(String s) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(com.lanrera.fullmp3.tatadev.R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(s);
    }

    /**
     * statusText is kept even when the view is missing, so onSaveInstanceState can restore the
     * title.
     */
    final void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(com.lanrera.fullmp3.tatadev.R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Builds an empty playlist with the current modes, hands it to the manager, and asks it to
     * fill it from the track resource arrays and save it. The spinner stays until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If no playlist can be built, the
     * current list is only redrawn.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), com.lanrera.fullmp3.tatadev.Audio77109_PlaylistManager.class);
        PlaylistExpander playlistexpander = new PlaylistExpander(this);
        // This folder must match the one used in onCreate; asset paths are later built as folder +
        // "/" + uri.
        Playlist playlist1 = playlistexpander.setFolder("Audio77109/playlist_510450_442089_77109").setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
        if (playlist1 != null) {
            Audio77109_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                    com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_files);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                    com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_titles);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_descriptions);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_types);
            // Same file name as in loadPlaylist and savePlaylist.
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77109_playlist.json");
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshing();
        } else {
            Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.unable_to_expand_playlist, 1).show();
            refreshList(getListView());
        }
    }

    /**
     * The stored preference wins, with OFF as the default. valueOf never returns null, so the
     * playlist and service fallbacks run only when no preferences object is returned. An unknown
     * stored name throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences =
                getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", 0);
        if (sharedpreferences != null)
            repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (repeatmode == null)
            if (playlist != null)
                repeatmode = playlist.getRepeatMode();
            else if (audioService != null)
                repeatmode = audioService.getRepeatMode();
            else
                repeatmode = RepeatMode.OFF;
        return repeatmode;
    }

    /**
     * Same rules as getRepeatMode, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playorder = null;
        SharedPreferences sharedpreferences =
                getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", 0);
        if (sharedpreferences != null)
            playorder = PlayOrder.valueOf(sharedpreferences.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        if (playorder == null)
            if (playlist != null)
                playorder = playlist.getPlayOrder();
            else if (audioService != null)
                playorder = audioService.getPlayOrder();
            else
                playorder = PlayOrder.SEQUENTIAL;
        return playorder;
    }

    /**
     * Stores the first visible row and its pixel offset so refreshList can restore the exact
     * scroll. For example, row 12 scrolled 30 px up is saved as listIndex 12 and listTop -30. The
     * playlist's player state and current track are stored as well.
     */
    private void saveListPosition() {
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int k = 0;
        // An empty list has no child, so an offset of 0 is saved.
        if (view != null)
            k = view.getTop();
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", k);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service's playlist is the same as this one; broadcast handling and
     * prev/next depend on it.
     */
    final boolean isPlayingThisPlaylist() {
        boolean flag = false;
        if (audioService != null && playlist != null)
            flag = playlist.matches(audioService.getPlaylist());
        return flag;
    }

    /**
     * Stops the paused-state blink and makes the current time visible again.
     */
    void showCurrentTime() {
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stop();
            timeCurrentView.setVisibility(0);
        }
    }

    /**
     * Phone type 0 is PHONE_TYPE_NONE. A missing TelephonyManager counts as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonymanager = (TelephonyManager) getSystemService("phone");
        boolean flag = true;
        if (telephonymanager != null && telephonymanager.getPhoneType() == 0)
            flag = false;
        return flag;
    }

    /**
     * Prefers the service's now-playing text, skipping the no_track placeholder, and adds the uri
     * for links. Without a service track it describes the playlist's current item. If nothing
     * remains, it shares the app name.
     */
    private Intent createShareIntent() {
        String s = "";
        Intent intent = null;
        if (audioService != null && audioService.hasCurrentTrack()) {
            String s1 = audioService.getNowPlayingText();
            if (s1 != null && s1.length() > 0 && !s1.equals(
                    getString(com.lanrera.fullmp3.tatadev.R.string.no_track))) {
                s = getString(com.lanrera.fullmp3.tatadev.R.string.listening_to, s1);
            }
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.isUriShared()) {
                if (s.length() > 0)
                    s = s + " ";
                s = s + audioitem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1)
            s = describeItem(playlist.getCurrentItem());
        if (s.length() == 0)
            s = getString(com.lanrera.fullmp3.tatadev.R.string.listening_to,
                    ThemeHelper.getActivityTitle(this, themeIndex));
        intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * Before the menu exists there is no item to animate, so the request is remembered in
     * progressPending.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(com.lanrera.fullmp3.tatadev.R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(com.lanrera.fullmp3.tatadev.R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeCurrent("0:00");
    }

    final void hideRefreshing() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Always looks the seek bar up again, because onStop nulls it. The bar is enabled only while
     * the service plays this playlist.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(com.lanrera.fullmp3.tatadev.R.id.seekbar);
        if (seekBar != null)
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // Runs only while the view reference is unset, for example after playTrack or
                    // onStop cleared it, so the title is fetched once.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int i = audioService.getPosition();
                    // -1 marks an unknown position or duration, and "0:00" is shown instead.
                    if (i != -1) {
                        seekBar.setProgress(i);
                        setTimeCurrent(TimeFormatter.format(i));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int j = audioService.getDuration();
                    if (j != -1)
                        setTimeTotal(TimeFormatter.format(j));
                    else
                        setTimeTotal("0:00");
                    // seekUpdater is posted one second ahead only while playing, so a paused bar
                    // stays still.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListenerV22(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
    }

    /**
     * The playlist is handed over through a static before the SAVE request is sent; the
     * PLAYLIST_SAVED reply needs no handling.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.action.SAVE", null, this,
                    com.lanrera.fullmp3.tatadev.Audio77109_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77109_playlist.json");
        Audio77109_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void blinkCurrentTime() {
        if (progressTimer != null)
            progressTimer.start();
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, which may finish the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play resends the playlist and its current index, or 0 when
     * there is no playlist. Prev and next go to the service when it holds this playlist; otherwise
     * they only move the local selection and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int i = view.getId();
            if (i == com.lanrera.fullmp3.tatadev.R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int j = 0;
                    if (playlist != null)
                        j = playlist.getCurrentIndex();
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", j);
                    // Player type 0 matches the bind request in onStart.
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (i == com.lanrera.fullmp3.tatadev.R.id.pause) {
                if (audioService != null) {
                    Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent1);
                }
            } else if (i == com.lanrera.fullmp3.tatadev.R.id.stop) {
                if (audioService != null) {
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
            } else if (i == com.lanrera.fullmp3.tatadev.R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent3 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent3);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                    if (baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_no_playlist, 1).show();
                }
            } else if (i == com.lanrera.fullmp3.tatadev.R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent4 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent4);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter1 = (BaseAdapter) getListAdapter();
                    if (baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_no_playlist, 1).show();
                }
            } else if (i == com.lanrera.fullmp3.tatadev.R.id.indicator_shuffle_box) {
                // The shuffle box toggles between the two orders.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(com.lanrera.fullmp3.tatadev.R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(com.lanrera.fullmp3.tatadev.R.string.audio_shuffle_is_off));
            } else if (i == com.lanrera.fullmp3.tatadev.R.id.indicator_repeat_box)
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(com.lanrera.fullmp3.tatadev.R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.lanrera.fullmp3.tatadev.R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(com.lanrera.fullmp3.tatadev.R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * Item ids are adapter positions set in onCreateContextMenu, so listOffset is added to get a
     * playlist index; -1 marks an item that is not one of these. The group id selects the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem) {
        boolean flag1;
        int i = menuitem.getItemId();
        if (i == -1) {
            flag1 = super.onContextItemSelected(menuitem);
        } else {
            i += listOffset;
            switch (menuitem.getGroupId()) {
                // Groups 1, 2 and 3 map to sound types 1, 2 and 4, so the alarm's group id and its
                // type differ.
                case 1:
                    if (ringtoneEnabled)
                        setAsRingtone(i, 1);
                    break;

                case 2:
                    if (notificationEnabled)
                        setAsRingtone(i, 2);
                    break;

                case 3:
                    if (alarmEnabled)
                        setAsRingtone(i, 4);
                    break;

                // Group 4 shares the selected item.
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioitem2 = playlist.getItem(i);
                            if (audioitem2 != null) {
                                String s = describeItem(audioitem2);
                                if (s.length() == 0)
                                    s = getString(com.lanrera.fullmp3.tatadev.R.string.listening_to,
                                            ThemeHelper.getActivityTitle(this, themeIndex));
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", s);
                            } else {
                                Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_could_not_get_selected_item, 1).show();
                            }
                        } else {
                            Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_no_playlist, 1).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                // Group 6 stores the item and opens the progress dialog; onPrepareDialog then
                // starts the lookup.
                case 6:
                    if (playlist != null) {
                        AudioItem audioitem1 = playlist.getItem(i);
                        if (audioitem1 != null) {
                            audioitem1.getTrackType().isLiveStream();
                            pendingItem = audioitem1;
                            showDialog(3);
                        }
                    }
                    break;

                // Groups 11 and 12 download with and without autoplay, skipping live streams and
                // non-downloadable items. Without a bound cache service the request is sent as an
                // intent.
                case 11:
                    if (playlist != null) {
                        AudioItem audioitem5 = playlist.getItem(i);
                        if (audioitem5 != null && audioitem5.isDownloadable() && !audioitem5.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioitem5.getUri(), false, true);
                            } else {
                                Intent intent1 = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), com.lanrera.fullmp3.tatadev.AudioCacheService.class);
                                intent1.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioitem5.getUri());
                                intent1.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                                startService(intent1);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioitem6 = playlist.getItem(i);
                        if (audioitem6 != null && audioitem6.isDownloadable() && !audioitem6.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioitem6.getUri(), false, false);
                            } else {
                                Intent intent2 = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), com.lanrera.fullmp3.tatadev.AudioCacheService.class);
                                intent2.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioitem6.getUri());
                                intent2.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                                startService(intent2);
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioitem3 = playlist.getItem(i);
                        if (audioitem3 != null) {
                            cacheService.cancelDownload(audioitem3.getUri());
                        }
                    }
                    break;

                case 14:
                    playTrack(i);
                    break;

                case 15:
                    playTrack(i);
                    break;

                // Pause and stop act only on the service's current track of this playlist.
                case 16:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(i)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            Intent intent3 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent3);
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(i)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            Intent intent4 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent4);
                        }
                    }
                    break;

                // Restart seeks the current track to 0 and resets its saved cache position. For
                // any other track only the saved position is reset. Rows are redrawn whenever
                // something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean flag3 = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(i), 0);
                            }
                            flag3 = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(i), 0);
                            flag3 = true;
                        }
                        if (flag3) {
                            BaseAdapter baseadapter1 = (BaseAdapter) getListAdapter();
                            if (baseadapter1 != null)
                                baseadapter1.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem audioitem4 = playlist.getItem(i);
                        if (audioitem4 != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioitem4.getUri());
                            } else {
                                Intent intent5 = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null,
                                            getApplicationContext(), com.lanrera.fullmp3.tatadev.AudioCacheService.class);
                                intent5.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioitem4.getUri());
                                startService(intent5);
                            }
                        }
                    }
                    break;

                // Unknown groups are passed to super and skip the true result.
                default:
                    return super.onContextItemSelected(menuitem);
            }
            flag1 = true;
        }
        return flag1;
    }

    /**
     * Order matters: the control stub is inflated before the buttons are looked up, since they
     * live in its layout. Theme, context menu, saved state, playlist and volume stream are set up
     * afterwards.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.lanrera.fullmp3.tatadev.R.layout.audio_list);
        ViewStub viewstub = (ViewStub) findViewById(com.lanrera.fullmp3.tatadev.R.id.music_controls);
        if (viewstub != null) {
            viewstub.setLayoutResource(com.lanrera.fullmp3.tatadev.R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id.
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if (view == null) {
                viewstub.setVisibility(8);
            } else {
                TextView textview = (TextView) view.findViewById(com.lanrera.fullmp3.tatadev.R.id.track_title);
                if (textview != null) {
                    try {
                        // A bad colour string is ignored, and the layout's colour stays.
                        textview.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException illegalargumentexception) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton imagebutton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.prev);
        if (imagebutton != null) {
            imagebutton.setOnClickListener(this);
        }
        ImageButton imagebutton1 = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.next);
        if (imagebutton1 != null) {
            imagebutton1.setOnClickListener(this);
        }
        View shuffleBox = findViewById(com.lanrera.fullmp3.tatadev.R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(com.lanrera.fullmp3.tatadev.R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ThemeHelper.setupActionBar(actionbar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionbar, themeIndex);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        View frosting = findViewById(com.lanrera.fullmp3.tatadev.R.id.background_frosting);
        if (frosting != null) {
            // ARGB value: alpha 0x7f, about half opaque, over grey 0x333333.
            frosting.setBackgroundColor(0x7f333333);
        }
        // True when a track info dialog or its lookup was open before the activity was recreated.
        boolean trackInfoPending = false;
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoPending = true;
            } else {
                trackInfoPending = showingTrackInfo;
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
                setTrackTitle(statusText);
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        pendingSync = false;
        // While the manager is still loading or expanding, its broadcast will deliver the
        // playlist; otherwise the playlist is set up now.
        if (!Audio77109_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_types,
                    com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_files);
            // Expandable playlists come from the saved file; all others are built synchronously
            // from the resource arrays.
            if (playlistExpandable) {
                needRefreshAction = true;
                // maximum age of the saved playlist: one day, or 0 while track info is being restored
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                PlaylistExpander playlistexpander = new PlaylistExpander(this);
                playlistexpander.setFolder("Audio77109/playlist_510450_442089_77109");
                playlistexpander.setTracks(this, com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_files,
                        com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_titles,
                        com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_descriptions,
                        com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_types);
                playlist = playlistexpander.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
                refreshList(listview);
            }
        } else {
            // Only a fresh start recomputes expandability, because a restored bundle already
            // carries it.
            if (bundle == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_types,
                        com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_files);
            }
            if (Audio77109_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }
        // Stream 3 is STREAM_MUSIC, so the volume keys control playback volume.
        setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(com.lanrera.fullmp3.tatadev.R.id.contentLayout));
        ServiceHelper.initialize(this);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Menu item ids are raw adapter positions; onContextItemSelected adds listOffset again.
     * Nothing is added for an invalid index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        int i = adaptercontextmenuinfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(i)) {
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null) {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_track_info);
            } else {
                contextmenu.setHeaderTitle(com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * 0 is the about dialog, 2 the track info dialog, and 3 the progress dialog shown while info
     * loads. Managed dialogs are created once, and onPrepareDialog fills them on every show.
     */
    @Override
    protected Dialog onCreateDialog(int i) {
        Dialog obj;
        switch (i) {
            case 0:
                obj = AboutDialogFactory.createAboutDialog(this);
                break;

            case 2:
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
                // fields.
                trackInfoView = LayoutInflater.from(this).inflate(com.lanrera.fullmp3.tatadev.R.layout.audio_track_info, null);
                obj = new AlertDialog.Builder(this).setTitle(com.lanrera.fullmp3.tatadev.R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogClickListener15(this))
                .setOnCancelListener(new DialogCancelListener24(this))
                .create();
                break;

            case 3:
                ProgressDialog progressdialog = new ProgressDialog(this);
                obj = progressdialog;
                progressdialog.setMessage(getString(com.lanrera.fullmp3.tatadev.R.string.getting_track_info));
                progressdialog.setIndeterminate(true);
                progressdialog.setOnCancelListener(new ProgressDialogCancelListener3(this));
                break;

            default:
                obj = super.onCreateDialog(i);
                break;
        }
        return obj;
    }

    /**
     * The share intent is fixed when the menu is created. The refresh item is kept only when
     * needRefreshAction is set, and a spinner asked for earlier is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(com.lanrera.fullmp3.tatadev.R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(com.lanrera.fullmp3.tatadev.R.id.share);
            if (item != null) {
                ShareActionProvider shareactionprovider = (ShareActionProvider) item.getActionProvider();
                if (shareactionprovider != null) {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(com.lanrera.fullmp3.tatadev.R.id.share);
        }
        menuinflater.inflate(com.lanrera.fullmp3.tatadev.R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(com.lanrera.fullmp3.tatadev.R.id.refresh);
            if (progressPending) {
                showRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(com.lanrera.fullmp3.tatadev.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        // Cancels the running info lookup, interrupting it if needed.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        progressTimer.stop();
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l) {
        // Negative indices are ignored, but super still runs.
        int index = i + listOffset;
        if (index >= 0)
            playTrack(index);
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * Shuffle cases return false, so ThemeHelper and super also see the item. Repeat cases count
     * as handled only when there is a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean flag2;
        switch (menuitem.getItemId()) {
            case com.lanrera.fullmp3.tatadev.R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                flag2 = true;
                break;

            case com.lanrera.fullmp3.tatadev.R.id.refresh:
                saveListPosition();
                expandPlaylist();
                flag2 = true;
                break;

            case com.lanrera.fullmp3.tatadev.R.id.share:
                startActivity(createShareIntent());
                flag2 = true;
                break;

            case com.lanrera.fullmp3.tatadev.R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                flag2 = false;
                break;

            case com.lanrera.fullmp3.tatadev.R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                flag2 = false;
                break;

            case com.lanrera.fullmp3.tatadev.R.id.repeat_mode_off:
                flag2 = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    flag2 = true;
                }
                break;

            case com.lanrera.fullmp3.tatadev.R.id.repeat_mode_single:
                flag2 = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    flag2 = true;
                }
                break;

            case com.lanrera.fullmp3.tatadev.R.id.repeat_mode_all:
                flag2 = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    flag2 = true;
                }
                break;

            case com.lanrera.fullmp3.tatadev.R.id.goto_current_track:
                if (playlist != null) {
                    if (audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist())
                            && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        flag2 = true;
                        break;
                    }
                }
                Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.no_current_track, 1).show();
                flag2 = true;
                break;

            default:
                flag2 = false;
                break;
        }
        return flag2 || ThemeHelper.onOptionsItemSelected(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list position so refreshList can restore it.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Dialog 2 shows each optional field, with its heading and divider line, only when its value
     * is non-empty. Dialog 3 starts the info lookup for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        if (i == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textview = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.title_text);
                if (textview != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textview.setText(trackInfoTitle);
                    else
                        textview.setText(getString(com.lanrera.fullmp3.tatadev.R.string.track_has_no_title));
                }

                View view1 = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.artist_heading);
                View view2 = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.artist_line);
                TextView textview1 = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view1 != null) {
                        view1.setVisibility(0);
                    }
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    if (textview1 != null) {
                        textview1.setText(trackInfoArtist);
                        textview1.setVisibility(0);
                    }
                } else {
                    if (view1 != null) {
                        view1.setVisibility(8);
                    }
                    if (view2 != null) {
                        view2.setVisibility(8);
                    }
                    if (textview1 != null) {
                        textview1.setVisibility(8);
                    }
                }
                View view3 = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.album_heading);
                View view4 = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.album_line);
                TextView textview2 = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view3 != null) {
                        view3.setVisibility(0);
                    }
                    if (view4 != null) {
                        view4.setVisibility(0);
                    }
                    if (textview2 != null) {
                        textview2.setText(trackInfoAlbum);
                        textview2.setVisibility(0);
                    }
                } else {
                    if (view3 != null) {
                        view3.setVisibility(8);
                    }
                    if (view4 != null) {
                        view4.setVisibility(8);
                    }
                    if (textview2 != null) {
                        textview2.setVisibility(8);
                    }
                }
                View view5 = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.year_heading);
                View view6 = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.year_line);
                TextView textview3 = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view5 != null) {
                        view5.setVisibility(0);
                    }
                    if (view6 != null) {
                        view6.setVisibility(0);
                    }
                    if (textview3 != null) {
                        textview3.setText(trackInfoYear);
                        textview3.setVisibility(0);
                    }
                } else {
                    if (view5 != null) {
                        view5.setVisibility(8);
                    }
                    if (view6 != null) {
                        view6.setVisibility(8);
                    }
                    if (textview3 != null) {
                        textview3.setVisibility(8);
                    }
                }
                View view7 = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.shoutcast_heading);
                View view8 = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.shoutcast_line);
                TextView textview4 = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view7 != null) {
                        view7.setVisibility(0);
                    }
                    if (view8 != null) {
                        view8.setVisibility(0);
                    }
                    if (textview4 != null) {
                        textview4.setText(trackInfoShoutcast);
                        textview4.setVisibility(0);
                    }
                } else {
                    if (view7 != null) {
                        view7.setVisibility(8);
                    }
                    if (view8 != null) {
                        view8.setVisibility(8);
                    }
                    if (textview4 != null) {
                        textview4.setVisibility(8);
                    }
                }
                View view9 = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.description_heading);
                View view10 = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.description_line);
                TextView textview5 = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view9 != null) {
                        view9.setVisibility(0);
                    }
                    if (view10 != null) {
                        view10.setVisibility(0);
                    }
                    if (textview5 != null) {
                        textview5.setText(trackInfoDescription);
                        textview5.setVisibility(0);
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.scrollview);
                        if (scrollview != null) {
                            // Posted so the scroll is applied after the text has been laid out.
                            scrollview.post(new ScrollToPositionRunnable17(this, scrollview));
                        }
                    }
                } else {
                    if (view9 != null) {
                        view9.setVisibility(8);
                    }
                    if (view10 != null) {
                        view10.setVisibility(8);
                    }
                    if (textview5 != null) {
                        textview5.setVisibility(8);
                    }
                }
            }
        } else if (i == 3) {
            AudioItem audioitem = pendingItem;
            if (audioitem != null) {
                // Live streams are queried as streams, assets have their metadata read from the
                // asset file, and anything else is fetched by uri.
                if (audioitem.getTrackType().isLiveStream()) {
                    pendingItem = audioitem;
                    MetadataCallbackV2 metadatacallbackv2 = new MetadataCallbackV2(this, audioitem);
                    StreamInfoTask streaminfotask = new StreamInfoTask(metadatacallbackv2);
                    infoTask = streaminfotask;
                    String s = audioitem.getUri();
                    streaminfotask.execute(new String[]{
                            s
                    });
                } else {
                    pendingItem = audioitem;
                    TrackInfoCallback34 trackinfocallback34 = new TrackInfoCallback34(this, audioitem);
                    if (audioitem.isAsset()) {
                        MetadataLoadTask metadataloadtask = new MetadataLoadTask(trackinfocallback34);
                        infoTask = metadataloadtask;
                        try {
                            String s1 = audioitem.getUri();
                            String s3 = playlist != null ? playlist.getFolder() : "Audio77109/playlist_510450_442089_77109";
                            // Folder "f" and uri "a.mp3" give "f/a.mp3"; an empty or null folder
                            // leaves the uri as it is.
                            if (s3 != null && !"".equals(s3)) {
                                s3 = s3 + "/" + s1;
                            } else {
                                s3 = s1;
                            }
                            AssetFileDescriptor assetfiledescriptor = getAssets().openFd(s3);
                            metadataloadtask.execute(new AssetFileDescriptor[]{
                                    assetfiledescriptor
                            });
                        } catch (IOException ioexception) {
                            ioexception.printStackTrace();
                            // On failure the lookup state is cleared and the error is posted, so
                            // it runs after onPrepareDialog returns.
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable16(this, audioitem));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteinfotask1 = new RemoteInfoTask(trackinfocallback34);
                        infoTask = remoteinfotask1;
                        String s2 = audioitem.getUri();
                        remoteinfotask1.execute(new String[]{
                                s2
                        });
                    }
                }
            } else if (handler != null) {
                // With no pending item, the error is reported in the same deferred way.
                handler.post(new TrackInfoErrorRunnable22(this));
            }
        }
    }

    /**
     * Ticks the submenu entries that match the stored modes each time the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int j;
        MenuItem menuitem = menu.findItem(com.lanrera.fullmp3.tatadev.R.id.shuffle_mode);
        if (menuitem != null) {
            SubMenu submenu = menuitem.getSubMenu();
            if (submenu != null) {
                j = getPlaylistMode() == PlayOrder.SEQUENTIAL ?
                        com.lanrera.fullmp3.tatadev.R.id.shuffle_mode_off :
                        com.lanrera.fullmp3.tatadev.R.id.shuffle_mode_on;
                MenuItem menuitem1 = submenu.findItem(j);
                if (menuitem1 != null) {
                    menuitem1.setChecked(true);
                }
            }
        }
        MenuItem menuitem3 = menu.findItem(com.lanrera.fullmp3.tatadev.R.id.repeat_mode);
        if (menuitem3 != null) {
            SubMenu submenu1 = menuitem3.getSubMenu();
            if (submenu1 != null) {
                switch (getRepeatMode()) {
                    case OFF:
                        j = com.lanrera.fullmp3.tatadev.R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        j = com.lanrera.fullmp3.tatadev.R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        j = com.lanrera.fullmp3.tatadev.R.id.repeat_mode_all;
                        break;
                    default:
                        j = com.lanrera.fullmp3.tatadev.R.id.repeat_mode_off;
                        break;
                }
                MenuItem menuitem6 = submenu1.findItem(j);
                if (menuitem6 != null) {
                    menuitem6.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists reload. An EXPANDED status expands again, SAVED reloads the
        // file, and any other status keeps the current list.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playliststatus = Audio77109_PlaylistManager.readStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playliststatus == PlaylistStatus.SAVED) {
                // maximum age of the saved playlist: one day
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Applied and cleared in onResume.
        listState = bundle.getParcelable("listState");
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
        // Marks a configuration change; onPause clears the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys must match those read in onCreate and onRestoreInstanceState. pendingItem is saved so
     * an unfinished lookup is reopened.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is captured only while the info dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.scrollview);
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
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only once; bindRequested stays set until onStop, so repeated onStart calls do not
        // bind twice. Each receiver below is registered only if it is absent and is unregistered
        // in onStop.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, 1);
        }
        if (!serviceActive) {
            serviceActive = bindService(new Intent(this, AudioCacheService.class), cacheConnection, 1);
        }
        if (audioReceiver == null) {
            IntentFilter intentfilter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Audio77109$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentfilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentfilter1 = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET"

            );
            intentfilter1.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio77109$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
               registerReceiver(ringtoneReceiver, intentfilter1);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentfilter2 = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_LOADED"

            );
            intentfilter2.addAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"

            );
            intentfilter2.addAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            );
            intentfilter2.addAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new com.lanrera.fullmp3.tatadev.Audio77109$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentfilter2);
            }
        }
        // If the service is not connected yet, this leaves the bar disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves only when the manager is idle, so a running save or expansion is not overlapped.
        if (playlistExpandable && !Audio77109_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (audioTask != null) {
            audioTask.cancel(true);
            audioTask = null;
        }
        // Both flags are cleared so the next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (serviceActive) {
            unbindService(cacheConnection);
            serviceActive = false;
        }
        if (audioReceiver != null) {

            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The views are nulled so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
