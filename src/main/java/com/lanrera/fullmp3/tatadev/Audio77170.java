package com.lanrera.fullmp3.tatadev;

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
 * Playlist screen for one fixed track set. It shows the list and drives AudioService through
 * start-service intents. It keeps shuffle and repeat modes, list position and track-info dialog
 * state across restarts. The playlist is either built directly from resource arrays or, when
 * expandable, loaded and expanded by Audio77170_PlaylistManager, whose results come back as
 * broadcasts.
 */
public class Audio77170 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean sEnabled = true;
    private static HomeUpHelper sThemeHelper = new HomeUpHelper();
    
    int themeIndex;
    private Audio77170$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio77170$SetRingtoneReceiver setRingtoneReceiver;
    private CacheSyncTask15 trackInfoTask;
    private View trackInfoView;
    int trackInfoScrollY;    
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem gettingTrackInfoItem;
    InfoTask pendingTask;
    private boolean playlistExpandable;
    boolean pendingPlaylistSync;
    private boolean retainingInstance;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    private boolean refreshing;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    private int listOffset;
    Playlist playlist;
    PlaylistLoader loader;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    String statusText;
    AudioService audioService;
    private Audio77170$AudioServiceReceiver audioServiceReceiver;
    boolean serviceFlag;
    AudioCacheService audioCacheService;
    private PlayerType playerType;
    private Toast toast;
    boolean serviceBound;
    private boolean bindingStarted;
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;
    private boolean shareActionEnabled;
    boolean updatePending;

    private final Handler handler;
    private int rotation;

    public Audio77170()
    {
        // -1 means the theme has not been resolved yet; onCreate looks it up only while it is
        // still -1.
        themeIndex = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        serviceBound = false;
        bindingStarted = false;
        ringtoneMenuEnabled = true;
        notificationMenuEnabled = true;
        alarmMenuEnabled = true;
        shareMenuEnabled = true;
        shareActionEnabled = true;
        updatePending = false;

        handler = new Handler();
        rotation = -1;
    }

    static String formatTime(int i)
    {
        return TimeFormatter.format(i);
    }

    /**
     * Builds the "listening to" text for a track. It is the title, then the non-empty ones of
     * artist, album and year in parentheses, then the URI when the item shares it. Example: title
     * "T", artist empty, album "B", year "Y" gives "T (B, Y)". With no title only the URI is used.
     * A null item, or one with neither title nor URI, gives an empty string.
     */
    private String buildTrackDescription(AudioItem audioItem)
    {
        String s;
        if(audioItem != null)
        {
            s = audioItem.getTitle();
            if(s != null && s.length() > 0)
            {
                String s1 = audioItem.getArtist();
                String s2 = audioItem.getAlbum();
                String s3 = audioItem.getYear();
                boolean flag = false;
                if(s1 != null && s1.length() > 0)
                    flag = true;
                boolean flag1 = false;
                if(s2 != null && s2.length() > 0)
                    flag1 = true;
                boolean flag2 = false;
                if(s3 != null && s3.length() > 0)
                    flag2 = true;
                if(flag || flag1 || flag2)
                {
                    // Only the parts after the first get a ", " prefix, so no separator is left
                    // dangling whichever fields are missing.
                    s = s + " (";
                    if(flag)
                    {
                        s = s + s1;
                        if(flag1)
                            s = s + ", " + s2;
                        if(flag2)
                            s = s + ", " + s3;
                    } else
                    if(flag1)
                    {
                        s = s + s2;
                        if(flag2)
                            s = s + ", " + s3;
                    } else
                    if(flag2)
                        s = s + s3;
                    s = s + ")";
                }
                // The URI is added after a space, and only for a titled item that shares its URI;
                // the untitled branch already uses the URI alone.
                if(audioItem.isUriShared())
                {
                    if(s.length() > 0)
                        s = s + " ";
                    s = s + audioItem.getUri();
                }
            } else
            {
                String s4 = audioItem.getUri();
                if(s4 != null && s4.length() > 0)
                    s = audioItem.getUri();
                else
                    s = "";
            }
        } else
        {
            s = "";
        }
        return s.length() > 0 ? getString(R.string.listening_to, new Object[] {
            s
        }) : "";
    }

    /**
     * Asks SetRingtoneService to install the track at playlist index i as sound type j (1
     * ringtone, 2 notification, 4 alarm, the only values getRingtoneTypeName accepts). It refuses
     * with a long toast when external storage is not mounted, there is no playlist, the index is
     * invalid, the item is a live stream, or a ringtone is requested on a device without a phone
     * radio.
     */
    private void startSetRingtone(int i, int j)
    {
        AudioItem audioitem = null;
        if("mounted".equals(Environment.getExternalStorageState()))
        {
            if(playlist != null)
            {
                // An invalid index leaves audioitem null, so it ends in the could-not-get-item
                // toast instead of an exception.
                if(playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                if(audioitem != null)
                {
                    if(audioitem.getTrackType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeName(j)
                        }), 1).show();
                    else
                    if(!hasTelephony() && j == 1)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                getRingtoneTypeName(j)
            }), 1).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing l as the maximum age in
     * milliseconds. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long l)
    {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.action.LOAD", null, this, Audio77170_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77170_playlist.json");
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps the playlist into it. It then
     * restores the scroll position saved by saveListPosition and carries out a pending playlist
     * sync. A null list view does nothing.
     */
    private void updateListAdapter(ListView listview)
    {
        if(listview != null)
        {
            if(getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77170));
            else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            SharedPreferences sharedpreferences = getPreferences(0);
            if(sharedpreferences != null)
            {
                // Defaults of 0 and 0 put the first row at the top when nothing was saved.
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            // Starts the first track when the service is stopped, or when it is active on a
            // different playlist. The flag is cleared in either case, so each request triggers at
            // most one start.
            if(pendingPlaylistSync && playlist != null && audioService != null)
            {
                boolean flag = playlist.matches(audioService.getPlaylist());
                if(audioService.isIdle() || audioService.isActive() && !flag)
                    playTrack(0);
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Static entry point so the broadcast receivers in this package can rebuild the list.
     */
    static void refreshList(Audio77170 audio, ListView view)
    {
        audio.updateListAdapter(view);
    }

    private void updateShuffleIndicator(PlayOrder playorder)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
        if(imageview != null)
            switch(playorder)
            {
            case SEQUENTIAL: 
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE: 
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            // Every order other than SHUFFLE shows the shuffle-off icon.
            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
    }

    /**
     * Applies the play order to both the local playlist and the service's playlist, persists it as
     * PLAYLIST_MODE and toasts s when it is non-empty. The service's playlist is shuffled again
     * only when there is no local playlist or hasSameOrder reports a different order. Otherwise it
     * keeps the order the local shuffle just produced.
     */
    private void setPlaylistMode(PlayOrder playorder, String s)
    {
        if(playlist != null)
        {
            playlist.setPlayOrder(playorder);
            if(playorder == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist playlist1 = null;
        if(audioService != null)
            playlist1 = audioService.getPlaylist();
        if(playlist1 != null)
        {
            playlist1.setPlayOrder(playorder);
            if(playorder == PlayOrder.SHUFFLE && (playlist == null || !playlist1.hasSameOrder(playlist)))
                playlist1.shuffle();
        }
        updateShuffleIndicator(playorder);
        // The shared "AudioActivity" preferences file, not per-activity preferences, so
        // getPlaylistMode and getRepeatMode read the same keys.
        SharedPreferences sharedpreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", 0);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", playorder.name());
                // commit writes synchronously, so the new mode is stored before the toast appears.
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
            showToast(s);
    }

    private void updateRepeatIndicator(RepeatMode repeatmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
        if(imageview != null)
            switch(repeatmode)
            {
            case OFF: 
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK: 
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS: 
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
    }

    /**
     * Same pattern as setPlaylistMode for the repeat mode: service, local playlist, indicator, the
     * REPEAT_MODE preference, then the optional toast.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        updateRepeatIndicator(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", 0);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * One Toast instance is reused, so successive messages update the same toast instead of
     * queuing new ones. Null or empty text shows nothing.
     */
    private void showToast(String s)
    {
        if(s != null && s.length() > 0)
        {
            if(toast == null)
                toast = Toast.makeText(this, "", 0);
            if(toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * flag means "playing". Pause is shown only when playing and the service holds this playlist;
     * otherwise play is shown. 0 is VISIBLE and 8 is GONE, so exactly one of the two buttons is
     * visible.
     */
    private void updatePlayPauseButtons(boolean flag)
    {
        boolean flag1;
        int i;
        int j;
        if(flag && isPlayingThisPlaylist())
            flag1 = true;
        else
            flag1 = false;
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        {
            if(flag1)
                i = 8;
            else
                i = 0;
            playButton.setVisibility(i);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
        {
            if(flag1)
                j = 0;
            else
                j = 8;
            pauseButton.setVisibility(j);
        }
    }

    // Always true in this build.
    static boolean shouldRefreshOnPlay()
    {
        return true;
    }

    /**
     * True only with a bound cache service, a non-empty key and an existing file at the cache path
     * for that key.
     */
    static boolean isCached(Audio77170 audio, String s)
    {
        return audio.audioCacheService != null && s != null && s.length() > 0 && new File(audio.audioCacheService.getFilePath(s)).exists();
    }

    /**
     * Makes index i current, hands the playlist to the service with auto-resume off and sends the
     * play action with TRACK_INDEX. If no binding exists yet it binds now; otherwise it refreshes
     * the seek bar at once.
     */
    private void playTrack(int i)
    {
        if(playlist != null)
            playlist.setCurrentIndex(i);
        AudioItem audioitem = (AudioItem)getListAdapter().getItem(i);
        if(audioitem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoAdvance(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", i);
            startService(intent);
            // updateSeekBar sets the title only while this is null, so clearing it makes the new
            // track's now-playing text appear.
            trackTitleView = null;
            if(!serviceBound)
            {
                bindingStarted = true;
                // Flag 1 is Context.BIND_AUTO_CREATE. bindingStarted keeps onStart from binding a
                // second time.
                bindService(intent, audioServiceConnection, 1);
            } else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Reconciles a freshly loaded playlist with the service before the service gets it. If the
     * service's playlist matches the current one, only the playback state is copied. If it is the
     * same playlist, the current index and playback state are carried over. Any other playlist
     * returns without touching the service. A service with no playlist receives the new one
     * directly.
     */
    static void mergePlaylist(Audio77170 audio, Playlist playlist1)
    {
        if(audio.audioService != null && playlist1 != null)
        {
            Playlist playlist2 = audio.audioService.getPlaylist();
            if(playlist2 != null)
            {
                Playlist.checkState();
                if(playlist2.matches(audio.playlist))
                {
                    playlist1.setState(audio.audioService.getState());
                } else
                if(playlist2.matches(playlist1))
                {
                    int i = playlist2.getCurrentIndex();
                    boolean flag = false;
                    // The service's index is trusted only when the item at that index is still the
                    // service's current item. Otherwise the current item is looked up in the new
                    // playlist, first as an item and then by URI.
                    if(i != -1)
                    {
                        boolean flag1 = AudioItem.isSame(playlist2.getItem(i), audio.audioService.getCurrentItem());
                        flag = false;
                        if(flag1)
                            flag = true;
                    }
                    if(!flag)
                    {
                        AudioItem audioitem = audio.audioService.getCurrentItem();
                        if(audioitem != null)
                        {
                            i = playlist1.indexOf(audioitem);
                            if(i == -1)
                                i = playlist1.indexOfUri(audioitem.getUri());
                        } else
                        {
                            i = -1;
                        }
                    }
                    // A lookup that found nothing (-1) or an out-of-range index leaves the new
                    // playlist's current index unchanged.
                    if(playlist1.isValidIndex(i))
                        playlist1.setCurrentIndex(i);
                    playlist1.setState(audio.audioService.getState());
                } else
                {
                    // The service keeps playing its own, different playlist.
                    return;
                }
            }
            audio.audioService.setPlaylist(playlist1);
            audio.audioService.refresh();
        }
    }

    static void updatePlayPause(Audio77170 audio, boolean flag)
    {
        audio.updatePlayPauseButtons(flag);
    }

    private void setTotalTimeText(String s)
    {
        if(timeTotal == null)
            timeTotal = (TextView)findViewById(R.id.time_total);
        if(timeTotal != null)
            timeTotal.setText(s);
    }

    // Always false in this build.
    static boolean shouldRefreshOnSeek()
    {
        return false;
    }

    /**
     * 1, 2 and 4 are the RingtoneManager TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM values.
     * Any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int i)
    {
        switch(i)
        {
        case 1:
            return getString(R.string.ringtone);

        case 2:
            return getString(R.string.notification_sound);

        case 4:
            return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + i);
    }

    private void setCurrentTimeText(String s)
    {
        if(timeCurrent == null)
            timeCurrent = (TextView)findViewById(R.id.time_current);
        if(timeCurrent != null)
            timeCurrent.setText(s);
    }

    // Always true in this build.
    static boolean shouldUpdateNowPlaying()
    {
        return true;
    }

    /**
     * Clears the field and returns the value just stored. The other clear* helpers below follow
     * the same pattern.
     */
    static AudioItem clearTrackInfoItem(Audio77170 audio)
    {
        audio.gettingTrackInfoItem = null;
        return null;
    }

    /**
     * statusText is kept even when the view can't be found, so onSaveInstanceState can still
     * persist the title.
     */
    final void setTrackTitle(String s)
    {
        statusText = s;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(s);
    }

    // Always false in this build.
    static boolean shouldHandleCacheEvents()
    {
        return false;
    }

    static int resetTrackInfoScroll(Audio77170 audio)
    {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Builds a playlist shell with the stored modes and asks the manager to expand it from the
     * track resource arrays and save it afterwards. Progress is shown until PLAYLIST_EXPANDED or
     * ERROR arrives. If the shell can't be built, a toast is shown and the current list is
     * redisplayed.
     */
    final void expandPlaylist()
    {
        PlaylistExpander playlistexpander;
        Intent intent;
        intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77170_PlaylistManager.class);
        playlistexpander = new PlaylistExpander(this);
        Playlist playlist1 = playlistexpander.setFolder("Audio77170/playlist_510450_442089_77170").setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
        if(playlist1 != null)
        {
            // The playlist goes to the manager through its static setter, not the intent, and is
            // set before startService sends the request.
            Audio77170_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77170_track_files);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77170_track_titles);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77170_track_descriptions);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77170_track_types);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77170_playlist.json");
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            updateListAdapter(getListView());
        }
    }

    static InfoTask clearPendingTask(Audio77170 audio)
    {
        audio.pendingTask = null;
        return null;
    }

    /**
     * The stored preference wins and defaults to OFF. Enum.valueOf never returns null, so the
     * fallback below runs only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", 0);
        if(sharedpreferences != null)
            repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if(repeatmode == null)
        {
            if(playlist != null)
                repeatmode = playlist.getRepeatMode();
            else
            if(audioService != null)
                repeatmode = audioService.getRepeatMode();
            else
                repeatmode = RepeatMode.OFF;
        }
        return repeatmode;
    }

    /**
     * Same lookup as getRepeatMode for the play order, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playorder = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", 0);
        if(sharedpreferences != null)
            playorder = PlayOrder.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        if(playorder == null)
        {
            if(playlist != null)
                playorder = playlist.getPlayOrder();
            else
            if(audioService != null)
                playorder = audioService.getPlayOrder();
            else
                playorder = PlayOrder.SEQUENTIAL;
        }
        return playorder;
    }

    /**
     * Stores the first visible row and that row's top in pixels. The top is negative when the row
     * is partly scrolled off. setSelectionFromTop in updateListAdapter uses both to reopen at the
     * same spot. When a playlist exists, its playback state and current index are stored too.
     */
    private void saveListPosition()
    {
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int j = 0;
        if(view != null)
            j = view.getTop();
        SharedPreferences sharedpreferences = getPreferences(0);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    static void setCurrentTime(Audio77170 audio, String s)
    {
        audio.setCurrentTimeText(s);
    }

    /**
     * False whenever the service is unbound or there is no playlist.
     */
    final boolean isPlayingThisPlaylist()
    {
        boolean flag;
        if(audioService != null && playlist != null)
            flag = playlist.matches(audioService.getPlaylist());
        else
            flag = false;
        return flag;
    }

    /**
     * Ends the paused blink and sets the current-time text back to VISIBLE (0).
     */
    static void stopProgressBlink(Audio77170 audio)
    {
        if(audio.progressIndicator != null && audio.timeCurrent != null)
        {
            audio.progressIndicator.stop();
            audio.timeCurrent.setVisibility(0);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony. Phone type 0 is PHONE_TYPE_NONE,
     * meaning no voice radio, which is what blocks the ringtone entry.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        boolean flag;
        if(telephonymanager == null)
        {
            flag = true;
        } else
        {
            int i = telephonymanager.getPhoneType();
            flag = false;
            if(i != 0)
                flag = true;
        }
        return flag;
    }

    /**
     * Share text priority: first the service's now-playing text (unless empty or the "no track"
     * string) plus the URI when shared; next the description of the local current item; last the
     * app title. Always a text/plain ACTION_SEND intent.
     */
    private Intent createShareIntent()
    {
        String s;
        if(audioService != null && audioService.hasCurrentTrack())
        {
            String s1 = audioService.getNowPlayingText();
            if(s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to, new Object[] {
                    s1
                });
            else
                s = "";
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null && audioitem.isUriShared())
            {
                if(s.length() > 0)
                    s = s + " ";
                s = s + audioitem.getUri();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
            s = buildTrackDescription(playlist.getCurrentItem());
        else
            s = "";
        if(s.length() == 0)
            s = getString(R.string.listening_to, new Object[] {
                ThemeHelper.getActivityTitle(this, themeIndex)
            });
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * Before the options menu exists, refreshing records the request so onCreateOptionsMenu can
     * show the spinner later. Once the spinner is shown, the flag is cleared.
     */
    private void showRefreshProgress()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else
        {
            refreshing = true;
        }
    }

    /**
     * Puts the seek bar and the current-time text back to zero, finding the seek bar first if it
     * was released in onStop.
     */
    static void resetProgress(Audio77170 audio)
    {
        if(audio.seekBar == null)
            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
        if(audio.seekBar != null)
            audio.seekBar.setProgress(0);
        audio.setCurrentTimeText("0:00");
    }

    final void hideRefreshProgress()
    {
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshing = false;
    }

    /**
     * Looks up the seek bar again on every call, because onStop releases it. The bar is enabled
     * only while the service plays this playlist. When the track is prepared, the bar's maximum is
     * the duration and a position or duration of -1 shows as "0:00". The one-second progress
     * update is posted only while playing.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar == null) {
        }
        else if(audioService != null && isPlayingThisPlaylist())
        {
            seekBar.setEnabled(true);
            if(audioService.hasCurrentTrack())
            {
                seekBar.setMax(audioService.getDuration());
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int i = audioService.getPosition();
                if(i != -1)
                {
                    seekBar.setProgress(i);
                    setCurrentTimeText(TimeFormatter.format(i));
                } else
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int j = audioService.getDuration();
                if(j != -1)
                    setTotalTimeText(TimeFormatter.format(j));
                else
                    setTotalTimeText("0:00");
                if(audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            } else
            {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
            updatePlayPauseButtons(audioService.isPlaying());
        } else
        {
            seekBar.setEnabled(false);
        }
    }

    /**
     * Hands the current playlist to the manager through the static setter, then asks it to save to
     * the same JSON file that loadPlaylist reads.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.action.SAVE", null, this, Audio77170_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77170_playlist.json");
        Audio77170_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startProgressBlink(Audio77170 audio)
    {
        if(audio.progressIndicator != null)
            audio.progressIndicator.start();
    }

    /**
     * Refreshes both indicators from the stored modes, not from the playlist.
     */
    static void updateModeIndicators(Audio77170 audio)
    {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio77170 audio)
    {
        audio.playTrack(0);
    }

    static boolean clearPendingPlaylistSync(Audio77170 audio)
    {
        audio.pendingPlaylistSync = false;
        return false;
    }

    static PlaylistLoader clearLoader(Audio77170 audio)
    {
        audio.loader = null;
        return null;
    }

    /**
     * Starts a pass that brings the tracks' cache entries into line with connectivity and
     * playback, once either service connects or the cache service goes away. A pass still running
     * is cancelled.
     */
    static void clearCacheState(Audio77170 audio)
    {
        if(audio.trackInfoTask != null)
            audio.trackInfoTask.cancel(true);
        audio.trackInfoTask = new CacheSyncTask15();
        audio.trackInfoTask.activity = audio;
        audio.trackInfoTask.execute();
    }

    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play sends the current index (0 without a playlist) with player type 0. Prev and next go to
     * the service only when it plays this playlist; otherwise they move the local playlist cursor
     * and redraw the list. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF
     * again.
     */
    public void onClick(View view)
    {
        if(view != null) {
            int i = view.getId();
            if(i == R.id.play)   {
                if(audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent8 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int k4;
                    if(playlist != null)
                        k4 = playlist.getCurrentIndex();
                    else
                        k4 = 0;
                    intent8.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", k4);
                    intent8.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(intent8);
                }
            } else
            if(i == R.id.pause)
            {
                if(audioService != null)
                {
                    Intent intent7 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent7);
                }
            } else
            if(i == R.id.stop)
            {
                if(audioService != null)
                {
                    Intent intent6 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent6);
                }
            } else
            if(i == R.id.prev)
            {
                // isPlayingThisPlaylist is true only with a non-null audioService, so the service
                // calls below have one.
                if(isPlayingThisPlaylist())
                {
                    Intent intent5 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent5);
                } else
                if(playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if(baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if(i == R.id.next)
            {
                if(isPlayingThisPlaylist())
                {
                    Intent intent4 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent4);
                } else
                if(playlist != null)
                {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if(i == R.id.indicator_shuffle_box)
            {
                if(getPlaylistMode() == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else
            if(i == R.id.indicator_repeat_box)
            {
                RepeatMode repeatmode = getRepeatMode();
                switch(repeatmode)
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

                default:
                    break;
                }
            }
        }
    }

    /**
     * The item id is the list row position set in onCreateContextMenu. Adding listOffset turns it
     * into a playlist index, and the group id picks the action. An id of -1 and unknown groups go
     * to super; every handled group returns true even when its action did nothing.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        boolean flag;
        if(menuitem.getItemId() != -1)
        {
            int i = listOffset + menuitem.getItemId();
            switch(menuitem.getGroupId())
            {
            case 1:
                if(ringtoneMenuEnabled)
                    startSetRingtone(i, 1);
                break;

            case 2:
                if(notificationMenuEnabled)
                    startSetRingtone(i, 2);
                break;

            case 3:
                // Group 3 maps to sound type 4 (alarm), not 3.
                if(alarmMenuEnabled)
                    startSetRingtone(i, 4);
                break;

            case 4:
                if(shareMenuEnabled)
                {
                    Intent intent1 = null;
                    if(playlist != null)
                    {
                        AudioItem audioitem = playlist.getItem(i);
                        if(audioitem != null)
                        {
                            String s = buildTrackDescription(audioitem);
                            if(s.length() == 0)
                                s = getString(R.string.listening_to, new Object[] {
                                    ThemeHelper.getActivityTitle(this, themeIndex)
                                });
                            intent1 = new Intent("android.intent.action.SEND");
                            intent1.setType("text/plain");
                            intent1.putExtra("android.intent.extra.TEXT", s);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                    if(intent1 != null)
                        startActivity(intent1);
                }
                break;

            case 6:
                if(playlist != null)
                {
                    AudioItem audioitem1 = playlist.getItem(i);
                    if(audioitem1 != null)
                    {
                        audioitem1.getTrackType().isLiveStream();
                        // onPrepareDialog for dialog 3 reads this item to start the lookup, so it
                        // is set before showDialog.
                        gettingTrackInfoItem = audioitem1;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if(playlist != null)
                {
                    AudioItem audioitem5 = playlist.getItem(i);
                    // Only cacheable items that are not live streams are downloaded. Without a
                    // bound cache service, a DOWNLOAD intent is sent instead. Groups 11 and 12
                    // differ only in the last download argument, which the intent mirrors as
                    // AUTOPLAY.
                    if(audioitem5 != null && audioitem5.isDownloadable() && !audioitem5.getTrackType().isLiveStream())
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(audioitem5.getUri(), false, true);
                        } else
                        {
                            Intent intent8 = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent8.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioitem5.getUri());
                            intent8.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                            startService(intent8);
                        }
                }
                break;

            case 12:
                if(playlist != null)
                {
                    AudioItem audioitem4 = playlist.getItem(i);
                    if(audioitem4 != null && audioitem4.isDownloadable() && !audioitem4.getTrackType().isLiveStream())
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(audioitem4.getUri(), false, false);
                        } else
                        {
                            Intent intent7 = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent7.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioitem4.getUri());
                            intent7.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                            startService(intent7);
                        }
                }
                break;

            case 13:
                // This group needs a bound cache service; without one nothing is cancelled.
                if(playlist != null && audioCacheService != null)
                {
                    AudioItem audioitem3 = playlist.getItem(i);
                    if(audioitem3 != null)
                        audioCacheService.cancelDownload(audioitem3.getUri());
                }
                break;

            case 14:
                playTrack(i);
                break;

            case 15:
                playTrack(i);
                break;

            case 16:
                // Pause and stop act only on the row that is the current track of the playlist the
                // service is playing.
                if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                {
                    audioService.refresh();
                    audioService.setAutoAdvance(false);
                    Intent intent6 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent6);
                }
                break;

            case 17:
                if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                {
                    audioService.refresh();
                    audioService.setAutoAdvance(false);
                    Intent intent5 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent5);
                }
                break;

            case 18:
                if(audioService != null && playlist != null)
                {
                    boolean flag2 = false;
                    // On the current track, the service seeks to 0 and the stored position is
                    // reset. On any other row, only the stored position is reset, which needs the
                    // cache service. The list is redrawn only when something was reset.
                    if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                    {
                        audioService.refresh();
                        flag2 = true;
                        audioService.setAutoAdvance(false);
                        audioService.seekTo(0);
                        if(audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(i), 0);
                    } else
                    if(audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(i), 0);
                        flag2 = true;
                    }
                    if(flag2)
                    {
                        BaseAdapter baseadapter2 = (BaseAdapter)getListAdapter();
                        if(baseadapter2 != null)
                            baseadapter2.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                if(playlist != null)
                {
                    AudioItem audioitem2 = playlist.getItem(i);
                    if(audioitem2 != null)
                        if(audioCacheService != null)
                        {
                            audioCacheService.deleteCachedFile(audioitem2.getUri());
                        } else
                        {
                            Intent intent4 = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioitem2.getUri());
                            startService(intent4);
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

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // setInflatedId(-1) (View.NO_ID) lets the inflated controls keep their own ids, which the
        // findViewById calls below depend on.
        View view = findViewById(R.id.music_controls);
        if(view != null)
        {
            ViewStub viewstub = (ViewStub)view;
            viewstub.setLayoutResource(R.layout.music_controls);
            viewstub.setInflatedId(-1);
            View view1 = viewstub.inflate();
            if(view1 == null)
                viewstub.setVisibility(8);
            else
            {
                TextView textview = (TextView)view1.findViewById(R.id.track_title);
                if(textview != null) 
                    try
                    {
                        // A parse failure is ignored and leaves the layout's text color.
                        int j = ColorParser.parseColor("#bebebe");
                        textview.setTextColor(j);
                    }
                    catch(IllegalArgumentException illegalargumentexception) { }
            }
        }
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton imagebutton1 = (ImageButton)findViewById(R.id.prev);
        if(imagebutton1 != null)
            imagebutton1.setOnClickListener(this);
        ImageButton imagebutton2 = (ImageButton)findViewById(R.id.next);
        if(imagebutton2 != null)
            imagebutton2.setOnClickListener(this);
        View view2 = findViewById(R.id.indicator_shuffle_box);
        if(view2 != null)
            view2.setOnClickListener(this);
        View view3 = findViewById(R.id.indicator_repeat_box);
        if(view3 != null)
            view3.setOnClickListener(this);
        if(themeIndex == -1)
            themeIndex = ThemeHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            ThemeHelper.setupActionBar(actionbar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionbar, themeIndex);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        View view5 = findViewById(R.id.background_frosting);
        // ARGB: alpha 0x7f is 127 of 255, about half-transparent, over grey 0x333333.
        if(view5 != null)
            view5.setBackgroundColor(0x7f333333);
        boolean flag = false;
        // Restores what onSaveInstanceState stored, under the same keys.
        if(bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            gettingTrackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // A pending track info request counts like an open track info dialog.
            flag = gettingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            refreshing = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // Reset on every create; it is set only by code outside this method.
        pendingPlaylistSync = false;
        // Three paths. While the manager is busy, only the refresh action is decided and the
        // result is awaited as a broadcast. A non-expandable playlist is built from the resource
        // arrays right away. An expandable one is loaded from the saved file.
        if(!Audio77170_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio77170_track_types, R.array.Audio77170_track_files);
            if(!playlistExpandable)
            {
                PlaylistExpander playlistexpander = new PlaylistExpander(this);
                playlist = playlistexpander.setFolder("Audio77170/playlist_510450_442089_77170").setTracks(this, R.array.Audio77170_track_files, R.array.Audio77170_track_titles, R.array.Audio77170_track_descriptions, R.array.Audio77170_track_types).setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
                updateListAdapter(listview);
            } else
            {
                long l1;
                // 86400000 ms = 24 × 60 × 60 × 1000, one day. A max age of 0 is passed instead
                // when a track-info dialog was showing or being fetched.
                if(!showingTrackInfo && !flag)
                    l1 = 86400000L;
                else
                    l1 = 0L;
                // Keeps the refresh item in the options menu for expandable playlists.
                needRefreshAction = true;
                loadPlaylist(l1);
            }
        } else
        {
            // After a restart these two values were already restored from the bundle.
            if(bundle == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio77170_track_types, R.array.Audio77170_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Audio77170_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
        setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ServiceHelper.initialize(this);
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(display != null)
            rotation = display.getRotation();
    }

    /**
     * Item ids hold the raw adapter position; onContextItemSelected adds listOffset again. The
     * ringtone entry appears only on devices with telephony, and track info only when the item
     * exists.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position + listOffset;
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneMenuEnabled && hasTelephony())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationMenuEnabled)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmMenuEnabled)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareMenuEnabled)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Managed dialogs: onCreateDialog runs once per id, and onPrepareDialog runs on every show. Id
     * 0 is About. Id 2 is track info, whose view is kept for filling in later. Id 3 is an
     * indeterminate progress dialog whose cancel listener stops the lookup.
     */
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch(i)
        {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new android.app.AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagOnClickAlt(this)).setOnCancelListener(new ClearFlagOnCancelAlt(this)).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new CancelTaskOnCancelAlt(this));
            break;

        default:
        	dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if(shareActionEnabled)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if(menuitem != null)
            {
                // The share intent is built here when the menu is created, so it carries the text
                // for the track current at that moment.
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                if(shareactionprovider != null)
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
        // refreshMenuItem must be set before showRefreshProgress, which needs it to show the
        // spinner requested before the menu existed.
        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(refreshing)
                showRefreshProgress();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task and drops references to the service and the frosting
     * drawables.
     */
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        if(pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        gettingTrackInfoItem = null;
        progressIndicator.stop();
        audioService = null;
        if(frostingView != null)
        {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Adds listOffset to the row position; a negative result starts nothing.
     */
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        int j = i + listOffset;
        if(j >= 0)
            playTrack(j);
        super.onListItemClick(listview, view, i, l);
    }

    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag = false;
        boolean flag1;
        switch(menuitem.getItemId())
        {
        case R.id.stop: 
            if(audioService != null)
            {
                Intent intent4 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent4);
            }
            flag1 = true;
            break;

        case R.id.refresh:
            // The position is saved first so the re-expanded list reopens at the same row.
            saveListPosition();
            expandPlaylist();
            flag1 = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            flag1 = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            // The shuffle items return false here, so ThemeHelper and super still see them.
            flag1 = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            flag1 = false;
            break;

        case R.id.repeat_mode_off:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            break;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            break;

        case R.id.goto_current_track:
            if(playlist != null)
            {
                AudioService audioservice = audioService;
                if(audioservice != null && audioservice.hasCurrentTrack() && playlist.matches(audioservice.getPlaylist())
                        && playlist.isValidIndex(playlist.getCurrentIndex()))
                {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    flag1 = true;
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, 1).show();
            flag1 = true;
            break;

        default:
            flag1 = false;
            break;
        }
        // Short-circuits: ThemeHelper and super are asked only when no case above handled the
        // item. The result is true if any of them did.
        if(!flag1 && !ThemeHelper.onOptionsItemSelected(this, menuitem) && !super.onOptionsItemSelected(menuitem))
            flag = false;
        else
            flag = true;
        return flag;
    }

    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause, not only when finishing.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 3 starts a lookup suited to the item. A live stream runs StreamInfoTask on the URI.
     * An asset runs MetadataLoadTask on an asset descriptor. Anything else runs RemoteInfoTask on
     * the URI. pendingTask is kept so cancelling the dialog or destroying the activity can stop
     * it. With no item, an error runnable is posted instead.
     */
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if(i != 2)  {
            if(i == 3)
            {
                AudioItem audioitem = gettingTrackInfoItem;
                if(audioitem != null)
                {
                    if(audioitem.getTrackType().isLiveStream())
                    {
                        gettingTrackInfoItem = audioitem;
                        TrackMetadataCallback3 trackmetadatacallback1 = new TrackMetadataCallback3(this, audioitem);
                        StreamInfoTask streaminfotask1 = new StreamInfoTask(trackmetadatacallback1);
                        pendingTask = streaminfotask1;
                        streaminfotask1.execute(new String[] {
                            audioitem.getUri()
                        });
                    } else
                    {
                        gettingTrackInfoItem = audioitem;
                        TrackInfoCallbackAlt2 trackinfocallback = new TrackInfoCallbackAlt2(this, audioitem);
                        if(audioitem.isAsset())
                        {
                            MetadataLoadTask metadataloadtask = new MetadataLoadTask(trackinfocallback);
                            pendingTask = metadataloadtask;
                            try
                            {
                                String s = audioitem.getUri();
                                String s1 = playlist != null ? playlist.getFolder() : "Audio77170/playlist_510450_442089_77170";
                                // Folder "f" with URI "a.mp3" opens asset "f/a.mp3"; with an empty
                                // folder the URI is used as is.
                                if(s1 != null && !"".equals(s1))
                                    s = s1 + "/" + s;
                                AssetFileDescriptor assetfiledescriptor = getAssets().openFd(s);
                                metadataloadtask.execute(new AssetFileDescriptor[] {
                                    assetfiledescriptor
                                });
                            }
                            catch(IOException ioexception)
                            {
                                ioexception.printStackTrace();
                                // On an open failure the state is cleared and the info runnable is
                                // posted instead of a lookup.
                                pendingTask = null;
                                gettingTrackInfoItem = null;
                                if(handler != null)
                                {
                                    ShowTrackInfoTaskAlt showtrackinfotask1 = new ShowTrackInfoTaskAlt(this, audioitem);
                                    handler.post(showtrackinfotask1);
                                }
                            }
                        } else
                        {
                            RemoteInfoTask remoteinfotask = new RemoteInfoTask(trackinfocallback);
                            pendingTask = remoteinfotask;
                            remoteinfotask.execute(new String[] {
                                audioitem.getUri()
                            });
                        }
                    }
                } else
                if(handler != null)
                {
                    ShowInfoErrorRunnableAlt showinfoerrorrunnable1 = new ShowInfoErrorRunnableAlt(this);
                    handler.post(showinfoerrorrunnable1);
                }
            }
            return;
        }
        // Dialog 2 is filled only while showingTrackInfo is set and the view exists. An empty
        // title shows a placeholder. Each optional field shows its heading, rule and text only
        // when non-empty, otherwise all three are GONE.
        if(!showingTrackInfo || trackInfoView == null) {
            
        }
        else    {
            TextView textview = (TextView)trackInfoView.findViewById(R.id.title_text);
            if(textview != null)
                if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                    textview.setText(trackInfoTitle);
                else
                    textview.setText(getString(R.string.track_has_no_title));
            View view = trackInfoView.findViewById(R.id.artist_heading);
            View view1 = trackInfoView.findViewById(R.id.artist_line);
            TextView textview1 = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if(trackInfoArtist != null && trackInfoArtist.length() > 0)
            {
                if(view != null)
                    view.setVisibility(0);
                if(view1 != null)
                    view1.setVisibility(0);
                if(textview1 != null)
                {
                    textview1.setText(trackInfoArtist);
                    textview1.setVisibility(0);
                }
            } else
            {
                if(view != null)
                    view.setVisibility(8);
                if(view1 != null)
                    view1.setVisibility(8);
                if(textview1 != null)
                    textview1.setVisibility(8);
            }
            View view2 = trackInfoView.findViewById(R.id.album_heading);
            View view3 = trackInfoView.findViewById(R.id.album_line);
            TextView textview2 = (TextView)trackInfoView.findViewById(R.id.album_text);
            if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            {
                if(view2 != null)
                    view2.setVisibility(0);
                if(view3 != null)
                    view3.setVisibility(0);
                if(textview2 != null)
                {
                    textview2.setText(trackInfoAlbum);
                    textview2.setVisibility(0);
                }
            } else
            {
                if(view2 != null)
                    view2.setVisibility(8);
                if(view3 != null)
                    view3.setVisibility(8);
                if(textview2 != null)
                    textview2.setVisibility(8);
            }
            View view4 = trackInfoView.findViewById(R.id.year_heading);
            View view5 = trackInfoView.findViewById(R.id.year_line);
            TextView textview3 = (TextView)trackInfoView.findViewById(R.id.year_text);
            if(trackInfoYear != null && trackInfoYear.length() > 0)
            {
                if(view4 != null)
                    view4.setVisibility(0);
                if(view5 != null)
                    view5.setVisibility(0);
                if(textview3 != null)
                {
                    textview3.setText(trackInfoYear);
                    textview3.setVisibility(0);
                }
            } else
            {
                if(view4 != null)
                    view4.setVisibility(8);
                if(view5 != null)
                    view5.setVisibility(8);
                if(textview3 != null)
                    textview3.setVisibility(8);
            }
            View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
            View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView textview4 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
            {
                if(view6 != null)
                    view6.setVisibility(0);
                if(view7 != null)
                    view7.setVisibility(0);
                if(textview4 != null)
                {
                    textview4.setText(trackInfoShoutcast);
                    textview4.setVisibility(0);
                }
            } else
            {
                if(view6 != null)
                    view6.setVisibility(8);
                if(view7 != null)
                    view7.setVisibility(8);
                if(textview4 != null)
                    textview4.setVisibility(8);
            }
            View view8 = trackInfoView.findViewById(R.id.description_heading);
            View view9 = trackInfoView.findViewById(R.id.description_line);
            TextView textview5 = (TextView)trackInfoView.findViewById(R.id.description_text);
            if(trackInfoDescription != null && trackInfoDescription.length() > 0)
            {
                if(view8 != null)
                    view8.setVisibility(0);
                if(view9 != null)
                    view9.setVisibility(0);
                if(textview5 != null)
                {
                    textview5.setText(trackInfoDescription);
                    textview5.setVisibility(0);
                    ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    // Posted so the saved scroll offset is applied after the pending layout of the
                    // new text.
                    if(scrollview != null)
                        scrollview.post(new ScrollToPositionRunnableAlt(this, scrollview));
                }
            } else
            {
                if(view8 != null)
                    view8.setVisibility(8);
                if(view9 != null)
                    view9.setVisibility(8);
                if(textview5 != null)
                    textview5.setVisibility(8);
            }
        }
    }

    /**
     * Checks the submenu items that match the stored modes; any order other than SEQUENTIAL counts
     * as shuffle on.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        if(menuitem != null)
        {
            SubMenu submenu1 = menuitem.getSubMenu();
            if(submenu1 != null)
            {
                int j = R.id.shuffle_mode_off;
                if(getPlaylistMode() != PlayOrder.SEQUENTIAL)
                    j = R.id.shuffle_mode_on;
                MenuItem menuitem2 = submenu1.findItem(j);
                if(menuitem2 != null)
                    menuitem2.setChecked(true);
            }
        }
        MenuItem menuitem1 = menu.findItem(R.id.repeat_mode);
        if(menuitem1 != null)
        {
            SubMenu submenu = menuitem1.getSubMenu();
            if(submenu != null)
            {
                RepeatMode repeatmode = getRepeatMode();
                int i;
                switch(repeatmode)
                {
                case OFF: 
                    i = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK: 
                    i = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS: 
                    i = R.id.repeat_mode_all;
                    break;

                default:
                    i = R.id.repeat_mode_off;
                    break;
                }
                MenuItem menuitem3 = submenu.findItem(i);
                if(menuitem3 != null)
                    menuitem3.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed. EXPANDED status expands again, SAVED reloads with a
     * one-day max age, and any other status does nothing.
     */
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus playliststatus = Audio77170_PlaylistManager.readStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(playliststatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Applied in onResume, after the adapter exists, then cleared so it is used only once.
        listState = bundle.getParcelable("listState");
    }

    protected void onResume()
    {
        super.onResume();
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    public Object onRetainNonConfigurationInstance()
    {
        // Stays true from here until the next onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Kept in the field as well as the bundle.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        // Stored only when non-null; onCreate then reads null.
        if(gettingTrackInfoItem != null)
            bundle.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the track-info dialog is showing; otherwise the
        // last value is kept.
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null)
            {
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
        bundle.putBoolean("StartProgressWhenActionReady", refreshing);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds with the START action unless already bound or binding. It registers the three
     * receivers once each; onStop unregisters them and sets them to null so they are registered
     * again. The seek bar is updated last.
     */
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        if(!serviceBound && !bindingStarted)
        {
            bindingStarted = true;
            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, 1);
        }
        if(!serviceFlag)
            serviceFlag = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, 1);
        if(audioServiceReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            intentfilter2.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter2.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            intentfilter2.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            intentfilter2.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio77170$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter2);
        }
        if(setRingtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio77170$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentfilter1);
        }
        if(playlistManagerReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter.addAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter.addAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter.addAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter.addAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio77170$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentfilter);
        }
        updateSeekBar();
    }

    protected void onStop()
    {
        super.onStop();
        // Skipped while a save is already running.
        if(playlistExpandable && !Audio77170_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if(serviceBound || bindingStarted)
        {
            // Both flags are reset so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingStarted = false;
        }
        if(serviceFlag)
        {
            unbindService(cacheServiceConnection);
            serviceFlag = false;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are released and looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint()
    {
        AudioService audioservice = audioService;
    }

    /**
     * Created when the object is constructed, so the same connection instance is used for binding
     * and unbinding.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection10(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection30(this);
    ProgressTimer progressIndicator = new ProgressTimer(new BlinkRunnable15(this));
    Runnable progressUpdater = new ProgressUpdateRunnable9(this);

}
