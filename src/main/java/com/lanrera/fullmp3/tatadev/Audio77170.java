/*
 * Runs a list screen for one bundled audio playlist, with transport buttons, a seek bar, shuffle
 * and repeat indicators, per-track context actions and a track info dialog. In onCreate the
 * playlist comes from one of two places. A non-expandable playlist is built at once from resource
 * arrays. An expandable one is requested from Audio77170_PlaylistManager, and the answer arrives
 * later by broadcast. onStart binds AudioService and AudioCacheService and registers three
 * broadcast receivers, and onStop releases all of them, so the service fields are usable only
 * between those calls. Shuffle and repeat modes persist in a shared preference file and are copied
 * into both the local playlist and the service's playlist.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio77170 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean sEnabled = true;
    /**
     * Used only in onCreate, to decide whether the action bar shows home-as-up for the "list"
     * screen.
     */
    private static HomeUpHelper sThemeHelper = new HomeUpHelper();
    
    /**
     * -1 means the theme has not been resolved yet. onCreate asks ThemeHelper only in that case,
     * and the value then picks the action bar theme and the share fallback title.
     */
    int themeIndex;
    private Audio77170PlaylistManagerReceiver playlistManagerReceiver;
    private Audio77170SetRingtoneReceiver setRingtoneReceiver;
    private CacheSyncTask15 trackInfoTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog's ScrollView. onSaveInstanceState captures it and
     * onCreate restores it, with 0 when the bundle lacks it.
     */
    int trackInfoScrollY;    
    /**
     * Together with the album, artist, year, shoutcast and description strings, this fills dialog
     * 2 in onPrepareDialog. An empty or null value hides that field's heading, line and text. All
     * six are saved and restored through the instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 is fetching metadata. A non-null value restored in onCreate counts
     * like an open info dialog and makes the playlist load with maximum age 0.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * Metadata task started by onPrepareDialog for dialog 3. onDestroy cancels it, and
     * clearPendingTask drops it.
     */
    InfoTask pendingTask;
    /**
     * Chooses the playlist source in onCreate. It also decides whether onStop saves the playlist
     * and whether onRestart re-expands or reloads it.
     */
    private boolean playlistExpandable;
    /**
     * While true, the next updateListAdapter call that sees both a playlist and a service may
     * start track 0. The flag is cleared after that check.
     */
    boolean pendingPlaylistSync;
    private boolean retainingInstance;
    /**
     * ListView state held between onRestoreInstanceState and onResume, then applied once and
     * cleared.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * True means the refresh progress should appear as soon as the refresh menu item exists. It is
     * saved as StartProgressWhenActionReady so a rebuilt activity still shows it.
     */
    private boolean refreshing;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item, and so whether refreshMenuItem
     * is non-null.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Difference between a list row position and a playlist index. Click and context menu handlers
     * add it, and go-to-current-track subtracts it.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistLoader loader;
    /**
     * The view fields here are cached lookups that stay null until first needed. onStop nulls
     * seekBar and trackTitleView, so they are looked up again after a restart.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle. It is kept even when the title view is missing, so
     * onSaveInstanceState can store it as StatusText.
     */
    String statusText;
    AudioService audioService;
    private Audio77170AudioServiceReceiver audioServiceReceiver;
    /**
     * Holds the return value of bindService for the cache service. onStop unbinds only when it is
     * true.
     */
    boolean serviceFlag;
    AudioCacheService audioCacheService;
    private PlayerType playerType;
    /**
     * One toast is reused by showToast, so repeated taps replace its text instead of queueing new
     * toasts.
     */
    private Toast toast;
    /**
     * serviceBound and bindingStarted together keep onStart and playTrack from binding twice.
     * onStop unbinds when either is set and then resets both.
     */
    boolean serviceBound;
    private boolean bindingStarted;
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;
    private boolean shareActionEnabled;
    boolean blinkVisible;

    /**
     * Created in the constructor, so it posts to the thread that constructs the activity, which
     * for an activity is the main thread. onPrepareDialog uses it to post info results and errors.
     */
    private final Handler handler;
    /**
     * Display rotation read at the end of onCreate. It stays -1 until then, or when no display is
     * returned.
     */
    private int rotation;

    /**
     * Sets defaults before onCreate runs. All four context menu options and the share action start
     * enabled, and playerType starts as STREAM until onStart reads the preference.
     */
    public Audio77170()
    {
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
        blinkVisible = false;

        handler = new Handler();
        rotation = -1;
    }

    static String formatTime(int millis)
    {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds the "listening to" text for a track. It is the title, then the non-empty ones of
     * artist, album and year in parentheses, then the URI when the item shares it. Example: title
     * "T", artist empty, album "B", year "Y" gives "T (B, Y)". With no title only the URI is used.
     * A null item, or one with neither title nor URI, gives an empty string.
     */
    private String buildTrackDescription(AudioItem audioItem)
    {
        String text;
        if(audioItem != null)
        {
            text = audioItem.getTitle();
            if(text != null && text.length() > 0)
            {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = false;
                if(artist != null && artist.length() > 0)
                    hasArtist = true;
                boolean hasAlbum = false;
                if(album != null && album.length() > 0)
                    hasAlbum = true;
                boolean hasYear = false;
                if(year != null && year.length() > 0)
                    hasYear = true;
                if(hasArtist || hasAlbum || hasYear)
                {
                    text = text + " (";
                    if(hasArtist)
                    {
                        text = text + artist;
                        if(hasAlbum)
                            text = text + ", " + album;
                        if(hasYear)
                            text = text + ", " + year;
                    } else
                    if(hasAlbum)
                    {
                        text = text + album;
                        if(hasYear)
                            text = text + ", " + year;
                    } else
                    if(hasYear)
                        text = text + year;
                    text = text + ")";
                }
                if(audioItem.isUriShared())
                {
                    if(text.length() > 0)
                        text = text + " ";
                    text = text + audioItem.getUri();
                }
            } else
            {
                String uri = audioItem.getUri();
                if(uri != null && uri.length() > 0)
                    text = audioItem.getUri();
                else
                    text = "";
            }
        } else
        {
            text = "";
        }
        // Wrapping happens only for non-empty text. Callers test for the empty result and supply
        // their own fallback.
        return text.length() > 0 ? getString(R.string.listening_to, new Object[] {
            text
        }) : "";
    }

    /**
     * Asks SetRingtoneService to install the track at index as sound type ringtoneType
     * (RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM, the only values
     * getRingtoneTypeName accepts). It refuses
     * with a long toast when external storage is not mounted, there is no playlist, the index is
     * invalid, the item is a live stream, or a ringtone is requested on a device without a phone
     * radio.
     */
    private void startSetRingtone(int index, int ringtoneType)
    {
        AudioItem audioItem = null;
        // "mounted" is the value Environment.MEDIA_MOUNTED. Any other storage state, such as
        // read-only or removed, takes the no-storage toast.
        if("mounted".equals(Environment.getExternalStorageState()))
        {
            if(playlist != null)
            {
                // An invalid index leaves audioItem null, so it ends in the could-not-get-item
                // toast instead of an exception.
                if(playlist.isValidIndex(index))
                    audioItem = playlist.getItem(index);
                if(audioItem != null)
                {
                    // Live streams are rejected before the telephony check, so a live stream on a
                    // phone-less device shows the live-stream message even for a ringtone request.
                    if(audioItem.getTrackType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeName(ringtoneType)
                        }), Toast.LENGTH_LONG).show();
                    else
                    if(!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else
                    {
                        // The service gets the item itself, the playlist folder and the sound
                        // type. Its reply comes as a RINGTONE_SET or ERROR broadcast, which
                        // Audio77170SetRingtoneReceiver is registered for in onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                getRingtoneTypeName(ringtoneType)
            }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, with maximum age maxAgeMillis in
     * milliseconds. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        // The explicit component makes this intent reach the playlist manager only. The filename
        // must match the one savePlaylist and expandPlaylist use, so loads read what they wrote.
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.action.LOAD", null, this, Audio77170_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77170_playlist.json");
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist. It then
     * scrolls to the position saved by saveListPosition and settles any pending playlist sync. A
     * null list view does nothing.
     */
    private void updateListAdapter(ListView listView)
    {
        if(listView != null)
        {
            if(getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77170));
            else
            {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                if(playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }
            // getPreferences is this activity's own preference file, separate from the shared file
            // that holds the play and repeat modes.
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            if(sharedPreferences != null)
            {
                int listIndex = sharedPreferences.getInt("listIndex", 0);
                int listTop = sharedPreferences.getInt("listTop", 0);
                // Example: saved listIndex 7 and listTop -20 put row 7 twenty pixels above the top
                // edge, matching where the user left the list.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if(pendingPlaylistSync && playlist != null && audioService != null)
            {
                boolean playlistMatches = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||, so this plays track 0 when the service is idle, or
                // when it is active on another playlist. An active service on this same playlist
                // is left alone.
                if(audioService.isIdle() || audioService.isActive() && !playlistMatches)
                    playTrack(0);
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Package-level entry for other classes, such as receivers, to rebuild the list with the
     * current playlist.
     */
    static void refreshList(Audio77170 audio, ListView view)
    {
        audio.updateListAdapter(view);
    }

    /**
     * Any order other than SHUFFLE shows the off icon. A missing indicator view is skipped.
     */
    private void updateShuffleIndicator(PlayOrder playOrder)
    {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if(imageView != null)
            switch(playOrder)
            {
            case SEQUENTIAL: 
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE: 
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
    }

    /**
     * Applies the play order to both the local playlist and the service's playlist, persists it as
     * PLAYLIST_MODE and toasts message when non-empty. The service's playlist is shuffled again
     * only when there is no local playlist or hasSameOrder reports a different order. Otherwise it
     * keeps the order the local shuffle just produced.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message)
    {
        if(playlist != null)
        {
            // The order is set before shuffling so the shuffle applies to a playlist that is
            // already in shuffle mode.
            playlist.setPlayOrder(playOrder);
            if(playOrder == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = null;
        if(audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if(servicePlaylist != null)
        {
            servicePlaylist.setPlayOrder(playOrder);
            // Example: the local list was just shuffled and hasSameOrder says the service copy
            // matches it, so the service keeps that order. The two then advance through the same
            // shuffled sequence.
            if(playOrder == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist)))
                servicePlaylist.shuffle();
        }
        updateShuffleIndicator(playOrder);
        // This is the same file and key that getPlaylistMode reads. commit writes synchronously,
        // so a following read sees the new mode.
        SharedPreferences sharedPreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if(sharedPreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0)
            showToast(message);
    }

    private void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if(imageView != null)
            switch(repeatMode)
            {
            case OFF: 
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK: 
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS: 
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
    }

    /**
     * Updates the service first, then the local playlist, the indicator and the stored
     * REPEAT_MODE. Either target may be null and is then skipped.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatMode);
        if(playlist != null)
            playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        SharedPreferences sharedPreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if(sharedPreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Null or empty messages are ignored, which lets menu callers pass null to change a mode
     * silently.
     */
    private void showToast(String message)
    {
        if(message != null && message.length() > 0)
        {
            if(toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if(toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Pause is shown only when playing is true and the service holds this playlist;
     * otherwise play is shown. One is View.VISIBLE and the other View.GONE, so exactly one of the
     * two buttons is visible.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        // Pause shows only if the caller reports playing and the bound service holds this very
        // playlist. Playback of another playlist leaves the play button visible.
        boolean showPause;
        int playVisibility;
        int pauseVisibility;
        if(playing && isPlayingThisPlaylist())
            showPause = true;
        else
            showPause = false;
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        {
            if(showPause)
                playVisibility = View.GONE;
            else
                playVisibility = View.VISIBLE;
            playButton.setVisibility(playVisibility);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
        {
            if(showPause)
                pauseVisibility = View.VISIBLE;
            else
                pauseVisibility = View.GONE;
            pauseButton.setVisibility(pauseVisibility);
        }
    }

    // Always true in this build.
    static boolean shouldRefreshOnPlay()
    {
        return true;
    }

    /**
     * Returns true only when the cache service is bound, the URI is non-empty and the file at the
     * cache service's path for that URI exists.
     */
    static boolean isCached(Audio77170 audio, String uri)
    {
        return audio.audioCacheService != null && uri != null && uri.length() > 0 && new File(audio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes index current, hands the playlist to the service with auto-resume off and sends the
     * play action with TRACK_INDEX. If no binding exists yet it binds now; otherwise it refreshes
     * the seek bar at once.
     */
    private void playTrack(int index)
    {
        if(playlist != null)
            playlist.setCurrentIndex(index);
        // Reads through the list adapter, so an adapter must already be set. playTrack relies on
        // updateListAdapter having run first.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if(audioItem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-advance is turned off before the play intent, the same way the pause, stop and
            // rewind context actions do.
            audioService.setAutoAdvance(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar reload the title from
            // the service's now-playing text.
            trackTitleView = null;
            if(!serviceBound)
            {
                bindingStarted = true;
                // bindingStarted keeps onStart from binding a second time.
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Reconciles a freshly loaded playlist with the service. If the service still holds the old
     * local playlist, the new one only takes the service state. If it holds a playlist matching
     * the new one, the current index carries over as well. If it holds something else, nothing
     * changes. Otherwise the service is handed the new playlist.
     */
    static void mergePlaylist(Audio77170 audio, Playlist playlist)
    {
        if(audio.audioService != null && playlist != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if(servicePlaylist != null)
            {
                Playlist.checkState();
                if(servicePlaylist.matches(audio.playlist))
                {
                    playlist.setState(audio.audioService.getState());
                } else
                if(servicePlaylist.matches(playlist))
                {
                    // The service's index is trusted only when the item at that index is the same
                    // as the service's current item.
                    int index = servicePlaylist.getCurrentIndex();
                    boolean indexTrusted = false;
                    if(index != -1)
                    {
                        boolean sameItem = AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem());
                        indexTrusted = false;
                        if(sameItem)
                            indexTrusted = true;
                    }
                    if(!indexTrusted)
                    {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if(currentItem != null)
                        {
                            // Otherwise the current item is searched for in the new playlist, by
                            // item and then by URI. Example: an item moved from index 4 to 6 is
                            // found at 6 by indexOf. If both searches fail, the index stays -1 and
                            // the current index is not set.
                            index = playlist.indexOf(currentItem);
                            if(index == -1)
                                index = playlist.indexOfUri(currentItem.getUri());
                        } else
                        {
                            index = -1;
                        }
                    }
                    if(playlist.isValidIndex(index))
                        playlist.setCurrentIndex(index);
                    playlist.setState(audio.audioService.getState());
                } else
                {
                    // The service plays an unrelated playlist, so it is not handed this one.
                    return;
                }
            }
            // Also reached when the service has no playlist at all, so the loaded playlist becomes
            // the service's.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.refresh();
        }
    }

    static void updatePlayPause(Audio77170 audio, boolean playing)
    {
        audio.updatePlayPauseButtons(playing);
    }

    private void setTotalTimeText(String text)
    {
        if(timeTotal == null)
            timeTotal = (TextView)findViewById(R.id.time_total);
        if(timeTotal != null)
            timeTotal.setText(text);
    }

    // Always false in this build.
    static boolean shouldRefreshOnSeek()
    {
        return false;
    }

    /**
     * Accepts only RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. Any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        switch(ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);

        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);

        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    private void setCurrentTimeText(String text)
    {
        if(timeCurrent == null)
            timeCurrent = (TextView)findViewById(R.id.time_current);
        if(timeCurrent != null)
            timeCurrent.setText(text);
    }

    // Always true in this build.
    static boolean shouldUpdateNowPlaying()
    {
        return true;
    }

    static AudioItem clearTrackInfoItem(Audio77170 audio)
    {
        audio.gettingTrackInfoItem = null;
        return null;
    }

    /**
     * statusText is updated before the view lookup, so the text survives a configuration change
     * even if the layout has no title view.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(text);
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
     * Builds a playlist with folder, background, modes and class name but no tracks, and parks it
     * in the manager through setCurrentPlaylist. It then sends the track resource array ids for
     * the manager to expand and save. The outcome comes as a PLAYLIST_EXPANDED or ERROR broadcast.
     * Until then, the refresh item shows progress.
     */
    final void expandPlaylist()
    {
        PlaylistExpander playlistExpander;
        Intent intent;
        intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77170_PlaylistManager.class);
        playlistExpander = new PlaylistExpander(this);
        Playlist newPlaylist = playlistExpander.setFolder("Audio77170/playlist_510450_442089_77170").setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
        // A null build means nothing was sent. The list is redrawn with whatever playlist is
        // already held.
        if(newPlaylist != null)
        {
            Audio77170_PlaylistManager.setCurrentPlaylist(newPlaylist);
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
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    static InfoTask clearPendingTask(Audio77170 audio)
    {
        audio.pendingTask = null;
        return null;
    }

    /**
     * Normally the stored REPEAT_MODE name, defaulting to OFF, gives the result. The playlist, the
     * service and finally OFF are consulted only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if(sharedPreferences != null)
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if(repeatMode == null)
        {
            if(playlist != null)
                repeatMode = playlist.getRepeatMode();
            else
            if(audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same lookup order as getRepeatMode. The stored PLAYLIST_MODE defaults to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playOrder = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if(sharedPreferences != null)
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        if(playOrder == null)
        {
            if(playlist != null)
                playOrder = playlist.getPlayOrder();
            else
            if(audioService != null)
                playOrder = audioService.getPlayOrder();
            else
                playOrder = PlayOrder.SEQUENTIAL;
        }
        return playOrder;
    }

    private void saveListPosition()
    {
        // Saves the first visible row and its pixel offset. updateListAdapter replays these with
        // setSelectionFromTop. An empty list has no first child, so the offset stays 0.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = 0;
        if(firstChild != null)
            top = firstChild.getTop();
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if(sharedPreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if(playlist != null)
                {
                    // The player state and current track are stored only when a playlist exists.
                    // The list position keys are always written.
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    static void setCurrentTime(Audio77170 audio, String text)
    {
        audio.setCurrentTimeText(text);
    }

    final boolean isPlayingThisPlaylist()
    {
        boolean playingThisPlaylist;
        // True only when both exist and the service's playlist matches the local one. The prev and
        // next buttons use this to choose between asking the service and moving the local cursor.
        if(audioService != null && playlist != null)
            playingThisPlaylist = playlist.matches(audioService.getPlaylist());
        else
            playingThisPlaylist = false;
        return playingThisPlaylist;
    }

    /**
     * Ends the paused blink and sets the current-time text back to View.VISIBLE.
     */
    static void stopProgressBlink(Audio77170 audio)
    {
        if(audio.progressIndicator != null && audio.timeCurrent != null)
        {
            audio.progressIndicator.stop();
            audio.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony. PHONE_TYPE_NONE means no voice
     * radio, which is what blocks the ringtone entry.
     */
    private boolean hasTelephony()
    {
        // "phone" is Context.TELEPHONY_SERVICE.
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
        boolean hasTelephony;
        if(telephonyManager == null)
        {
            hasTelephony = true;
        } else
        {
            int phoneType = telephonyManager.getPhoneType();
            hasTelephony = false;
            if(phoneType != TelephonyManager.PHONE_TYPE_NONE)
                hasTelephony = true;
        }
        return hasTelephony;
    }

    /**
     * Picks share text in three steps. First, while the service has a current track, it uses its
     * now-playing text, except the no-track placeholder, plus the URI when the item shares it.
     * Second, it uses the local current item. Third, when the text is still empty, it names the
     * activity title. The intent is a plain-text ACTION_SEND.
     */
    private Intent createShareIntent()
    {
        String text;
        if(audioService != null && audioService.hasCurrentTrack())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, new Object[] {
                    nowPlaying
                });
            else
                text = "";
            AudioItem audioItem = audioService.getCurrentItem();
            if(audioItem != null && audioItem.isUriShared())
            {
                if(text.length() > 0)
                    text = text + " ";
                text = text + audioItem.getUri();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
            text = buildTrackDescription(playlist.getCurrentItem());
        else
            text = "";
        if(text.length() == 0)
            text = getString(R.string.listening_to, new Object[] {
                ThemeHelper.getActivityTitle(this, themeIndex)
            });
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * When the refresh item already exists, the spinner replaces its icon and the pending flag is
     * cleared. Otherwise refreshing stays set, and onCreateOptionsMenu starts the spinner once the
     * item is created.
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
     * Looks the seek bar up again if onStop dropped it, then zeroes the bar and the time text.
     */
    static void resetProgress(Audio77170 audio)
    {
        if(audio.seekBar == null)
            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
        if(audio.seekBar != null)
            audio.seekBar.setProgress(0);
        audio.setCurrentTimeText("0:00");
    }

    /**
     * Clears the pending flag too, so a later menu rebuild does not restart the spinner.
     */
    final void hideRefreshProgress()
    {
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshing = false;
    }

    final void updateSeekBar()
    {
        // Looked up again on every call because onStop nulls the field. Without the view, nothing
        // is updated.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar == null) {
        }
        else if(audioService != null && isPlayingThisPlaylist())
        {
            seekBar.setEnabled(true);
            // A bound service on this playlist but with no current track leaves the bar enabled at
            // 0, without times or title.
            if(audioService.hasCurrentTrack())
            {
                seekBar.setMax(audioService.getDuration());
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                // -1 from the service means unknown. Both bar and time then show zero, and a
                // duration of -1 shows "0:00".
                if(position != -1)
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = audioService.getDuration();
                if(duration != -1)
                    setTotalTimeText(TimeFormatter.format(duration));
                else
                    setTotalTimeText("0:00");
                // progressUpdater is posted only while playing. A paused or stopped service gets
                // no further ticks until updateSeekBar runs again.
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
            // While the service plays another playlist, or is not bound, the bar is disabled so
            // the user cannot seek.
            seekBar.setEnabled(false);
        }
    }

    /**
     * The playlist is parked in the manager before the intent is sent, so the manager reads this
     * playlist when it saves to the shared JSON file.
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
     * Redraws both indicators from the persisted modes, not from the playlist objects.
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
        // The activity reference is set before execute, so the background pass can reach the
        // activity from its first step.
        audio.trackInfoTask.activity = audio;
        audio.trackInfoTask.execute();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onBackPressed()
    {
        // The lifecycle helper sees the back press before the default handling finishes the
        // activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the two indicator boxes. Views without an id in this list
     * are ignored.
     */
    public void onClick(View view)
    {
        if(view != null) {
            int id = view.getId();
            if(id == R.id.play)   {
                if(audioService != null)
                {
                    // The service gets this playlist before playing. With no playlist, track 0 is
                    // requested.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex;
                    if(playlist != null)
                        trackIndex = playlist.getCurrentIndex();
                    else
                        trackIndex = 0;
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else
            if(id == R.id.pause)
            {
                if(audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if(id == R.id.stop)
            {
                if(audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if(id == R.id.prev)
            {
                // When isPlayingThisPlaylist is true, audioService is non-null, so the service can
                // be asked directly. Otherwise only the local cursor moves and the rows are
                // redrawn, without starting playback.
                if(isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                if(playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                    if(baseAdapter != null)
                        baseAdapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(id == R.id.next)
            {
                if(isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                if(playlist != null)
                {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                    if(baseAdapter != null)
                        baseAdapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(id == R.id.indicator_shuffle_box)
            {
                // Only SEQUENTIAL switches to SHUFFLE. Any other stored order switches to
                // SEQUENTIAL.
                if(getPlaylistMode() == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else
            if(id == R.id.indicator_repeat_box)
            {
                RepeatMode repeatMode = getRepeatMode();
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, announcing the new
                // mode in a toast.
                switch(repeatMode)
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
     * Item ids carry the adapter position, so the playlist index is the position plus listOffset.
     * Group ids choose the action. Unknown groups go to super, and every listed group reports
     * handled even when its preconditions fail.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean handled;
        // -1 is used here to mark items without a position, which are passed to super unchanged.
        if(menuItem.getItemId() != -1)
        {
            int index = listOffset + menuItem.getItemId();
            switch(menuItem.getGroupId())
            {
            case 1:
                if(ringtoneMenuEnabled)
                    startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if(notificationMenuEnabled)
                    startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                // Group 3 maps to sound type TYPE_ALARM (alarm), not 3.
                if(alarmMenuEnabled)
                    startSetRingtone(index, RingtoneManager.TYPE_ALARM);
                break;

            case 4:
                if(shareMenuEnabled)
                {
                    Intent intent = null;
                    if(playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null)
                        {
                            String text = buildTrackDescription(audioItem);
                            if(text.length() == 0)
                                text = getString(R.string.listening_to, new Object[] {
                                    ThemeHelper.getActivityTitle(this, themeIndex)
                                });
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if(intent != null)
                        startActivity(intent);
                }
                break;

            case 6:
                if(playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if(audioItem != null)
                    {
                        audioItem.getTrackType().isLiveStream();
                        // Remembers the item before showing the progress dialog. onPrepareDialog
                        // for dialog 3 reads it to choose and start the metadata task.
                        gettingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if(playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    // Groups 11 and 12 download a non-live, downloadable track and differ only in
                    // the autoplay flag. A bound cache service is called directly. Otherwise the
                    // same request goes out as an intent that starts the cache service.
                    if(audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else
                        {
                            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                }
                break;

            case 12:
                if(playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if(audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else
                        {
                            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                }
                break;

            case 13:
                if(playlist != null && audioCacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if(audioItem != null)
                        audioCacheService.cancelDownload(audioItem.getUri());
                }
                break;

            case 14:
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            case 16:
                // Groups 16 and 17 pause or stop only when the chosen row is the service's current
                // track in this playlist.
                if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.refresh();
                    audioService.setAutoAdvance(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case 17:
                if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.refresh();
                    audioService.setAutoAdvance(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case 18:
                if(audioService != null && playlist != null)
                {
                    boolean changed = false;
                    // For the service's current track, playback seeks to 0 and its cached progress
                    // resets. For any other row, only the cached progress resets, and this needs
                    // the cache service. The rows are redrawn only when something changed.
                    if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.refresh();
                        changed = true;
                        audioService.setAutoAdvance(false);
                        audioService.seekTo(0);
                        if(audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                    } else
                    if(audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        changed = true;
                    }
                    if(changed)
                    {
                        BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                        if(baseAdapter != null)
                            baseAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                if(playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if(audioItem != null)
                        if(audioCacheService != null)
                        {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else
                        {
                            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                }
                break;

            default:
                return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else
        {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Builds the screen, wires the controls, restores dialog and refresh state from the bundle and
     * starts getting a playlist. Loading and expanding run in the playlist manager, so onCreate
     * may return before the list has any content.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // setInflatedId(View.NO_ID) lets the inflated controls keep their own ids, which the
        // findViewById calls below depend on.
        View stubView = findViewById(R.id.music_controls);
        if(stubView != null)
        {
            ViewStub viewStub = (ViewStub)stubView;
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View musicControls = viewStub.inflate();
            if(musicControls == null)
                viewStub.setVisibility(View.GONE);
            else
            {
                TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
                if(trackTitle != null) 
                    try
                    {
                        // A colour the parser rejects is ignored, and the title keeps its layout
                        // colour.
                        int color = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(color);
                    }
                    catch(IllegalArgumentException e) { }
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
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null)
            nextButton.setOnClickListener(this);
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if(shuffleBox != null)
            shuffleBox.setOnClickListener(this);
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if(repeatBox != null)
            repeatBox.setOnClickListener(this);
        if(themeIndex == -1)
            themeIndex = ThemeHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            ThemeHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        // ARGB value: alpha 0x7f, about half opaque, over gray 0x333333.
        if(frosting != null)
            frosting.setBackgroundColor(0x7f333333);
        boolean restoringTrackInfo = false;
        if(savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track info request counts like an open track info dialog.
            restoringTrackInfo = gettingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingPlaylistSync = false;
        // While the manager is idle, the activity picks the source itself. A non-expandable
        // playlist is built directly from the four resource arrays and shown at once.
        if(!Audio77170_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio77170_track_types, R.array.Audio77170_track_files);
            if(!playlistExpandable)
            {
                PlaylistExpander playlistExpander = new PlaylistExpander(this);
                playlist = playlistExpander.setFolder("Audio77170/playlist_510450_442089_77170").setTracks(this, R.array.Audio77170_track_files, R.array.Audio77170_track_titles, R.array.Audio77170_track_descriptions, R.array.Audio77170_track_types).setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
                updateListAdapter(listView);
            } else
            {
                long maxAgeMillis;
                // The saved playlist is accepted up to 86,400,000 ms, which is 24 hours. When
                // track info is showing or being fetched, 0 is passed instead.
                if(!showingTrackInfo && !restoringTrackInfo)
                    maxAgeMillis = 86400000L;
                else
                    maxAgeMillis = 0L;
                needRefreshAction = true;
                loadPlaylist(maxAgeMillis);
            }
        } else
        {
            // The manager is already busy. Flags are computed only on a fresh start, because a
            // restored bundle already holds them. The spinner shows only while an expansion is
            // running.
            if(savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio77170_track_types, R.array.Audio77170_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Audio77170_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // With STREAM_MUSIC the volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ServiceHelper.initialize(this);
        // "window" is Context.WINDOW_SERVICE.
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(display != null)
            rotation = display.getRotation();
    }

    /**
     * Item ids are the adapter position and group ids select the action in onContextItemSelected.
     * Track info appears only for a non-null item. The ringtone entry also needs telephony. Rows
     * with an invalid index get no items.
     */
    public void onCreateContextMenu(ContextMenu contextMenu, View view, android.view.ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        int index = adapterContextMenuInfo.position + listOffset;
        if(playlist != null && playlist.isValidIndex(index))
        {
            AudioItem audioItem = playlist.getItem(index);
            if(audioItem != null)
            {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneMenuEnabled && hasTelephony())
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationMenuEnabled)
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmMenuEnabled)
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareMenuEnabled)
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog ids: 0 is the about box, 2 shows track info, and 3 is an indeterminate progress
     * dialog whose cancel listener receives this activity. Dialog 2 keeps its inflated view in
     * trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch(id)
        {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new android.app.AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagOnClickAlt(this)).setOnCancelListener(new ClearFlagOnCancelAlt(this)).create();
            break;

        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskOnCancelAlt(this));
            break;

        default:
        	dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent built now, so its text reflects the track current when
        // the menu was created.
        if(shareActionEnabled)
        {
            MenuItem menuItem = menu.findItem(R.id.share);
            if(menuItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)menuItem.getActionProvider();
                if(shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // Without a refresh action, refreshMenuItem is nulled. showRefreshProgress then only sets
        // the pending flag.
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
     * Cancels the metadata task and stops the blink timer. It also drops the service and frosting
     * image references.
     */
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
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

    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // The playlist index is the row position plus listOffset. Negative results are not played.
        int index = position + listOffset;
        if(index >= 0)
            playTrack(index);
        super.onListItemClick(listView, view, position, id);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result = false;
        boolean handled;
        switch(menuItem.getItemId())
        {
        case R.id.stop: 
            if(audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                // Stop sends the service's stop action. The other items may be handled by
                // ThemeHelper or super below.
                startService(intent);
            }
            handled = true;
            break;

        case R.id.refresh:
            // The scroll position is saved before expansion, so the rebuilt list reopens where it
            // was.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.repeat_mode_off:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            } else
            {
                handled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            } else
            {
                handled = false;
            }
            break;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            } else
            {
                handled = false;
            }
            break;

        case R.id.goto_current_track:
            if(playlist != null)
            {
                if(audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist())
                        && playlist.isValidIndex(playlist.getCurrentIndex()))
                {
                    // Moves to the current track only when the service plays this playlist with a
                    // valid current index. Every other case toasts that there is no current track.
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
        // Items this switch leaves unhandled, including the shuffle items, are offered to
        // ThemeHelper and then to super. The result is false only if all three decline.
        if(!handled && !ThemeHelper.onOptionsItemSelected(this, menuItem) && !super.onOptionsItemSelected(menuItem))
            result = false;
        else
            result = true;
        return result;
    }

    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list position after the helper and super calls, so the state written reflects
        // the list as it was left.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * For dialog 3 it starts a metadata fetch for gettingTrackInfoItem. For dialog 2 it fills the
     * fields from the trackInfo strings. Other ids get only the default preparation.
     */
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if(id != 2)  {
            if(id == 3)
            {
                AudioItem audioItem = gettingTrackInfoItem;
                if(audioItem != null)
                {
                    // Live streams use a stream info task on the URI. Assets are read through an
                    // asset file descriptor. Other items use a remote task on the URI. The chosen
                    // task is stored in pendingTask so it can be cancelled.
                    if(audioItem.getTrackType().isLiveStream())
                    {
                        gettingTrackInfoItem = audioItem;
                        TrackMetadataCallback3 streamInfoCallback = new TrackMetadataCallback3(this, audioItem);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoCallback);
                        pendingTask = streamInfoTask;
                        streamInfoTask.execute(new String[] {
                            audioItem.getUri()
                        });
                    } else
                    {
                        gettingTrackInfoItem = audioItem;
                        TrackInfoCallbackAlt2 trackInfoCallback = new TrackInfoCallbackAlt2(this, audioItem);
                        if(audioItem.isAsset())
                        {
                            MetadataLoadTask metadataLoadTask = new MetadataLoadTask(trackInfoCallback);
                            pendingTask = metadataLoadTask;
                            try
                            {
                                String assetPath = audioItem.getUri();
                                // Example: URI "a.mp3" with the default folder opens
                                // "Audio77170/playlist_510450_442089_77170/a.mp3". A null or empty
                                // folder leaves the URI as the path.
                                String folder = playlist != null ? playlist.getFolder() : "Audio77170/playlist_510450_442089_77170";
                                if(folder != null && !"".equals(folder))
                                    assetPath = folder + "/" + assetPath;
                                AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetPath);
                                metadataLoadTask.execute(new AssetFileDescriptor[] {
                                    assetFileDescriptor
                                });
                            }
                            catch(IOException e)
                            {
                                // When the asset cannot be opened, the task is dropped and the
                                // item cleared. A runnable is then posted for the item so a result
                                // is still delivered instead of the progress dialog waiting
                                // forever.
                                e.printStackTrace();
                                pendingTask = null;
                                gettingTrackInfoItem = null;
                                if(handler != null)
                                {
                                    ShowTrackInfoTaskAlt showTrackInfoTask = new ShowTrackInfoTaskAlt(this, audioItem);
                                    handler.post(showTrackInfoTask);
                                }
                            }
                        } else
                        {
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoCallback);
                            pendingTask = remoteInfoTask;
                            remoteInfoTask.execute(new String[] {
                                audioItem.getUri()
                            });
                        }
                    }
                } else
                if(handler != null)
                {
                    // With no item to fetch, an error runnable is posted instead of starting a
                    // task.
                    ShowInfoErrorRunnableAlt showInfoErrorRunnable = new ShowInfoErrorRunnableAlt(this);
                    handler.post(showInfoErrorRunnable);
                }
            }
            return;
        }
        // Fills the dialog only while track info is showing and its view exists.
        if(!showingTrackInfo || trackInfoView == null) {
            
        }
        else    {
            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
            if(titleText != null)
                if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                    titleText.setText(trackInfoTitle);
                else
                    titleText.setText(getString(R.string.track_has_no_title));
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if(trackInfoArtist != null && trackInfoArtist.length() > 0)
            {
                if(artistHeading != null)
                    artistHeading.setVisibility(View.VISIBLE);
                if(artistLine != null)
                    artistLine.setVisibility(View.VISIBLE);
                if(artistText != null)
                {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else
            {
                if(artistHeading != null)
                    artistHeading.setVisibility(View.GONE);
                if(artistLine != null)
                    artistLine.setVisibility(View.GONE);
                if(artistText != null)
                    artistText.setVisibility(View.GONE);
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            {
                if(albumHeading != null)
                    albumHeading.setVisibility(View.VISIBLE);
                if(albumLine != null)
                    albumLine.setVisibility(View.VISIBLE);
                if(albumText != null)
                {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            } else
            {
                if(albumHeading != null)
                    albumHeading.setVisibility(View.GONE);
                if(albumLine != null)
                    albumLine.setVisibility(View.GONE);
                if(albumText != null)
                    albumText.setVisibility(View.GONE);
            }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            if(trackInfoYear != null && trackInfoYear.length() > 0)
            {
                if(yearHeading != null)
                    yearHeading.setVisibility(View.VISIBLE);
                if(yearLine != null)
                    yearLine.setVisibility(View.VISIBLE);
                if(yearText != null)
                {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            } else
            {
                if(yearHeading != null)
                    yearHeading.setVisibility(View.GONE);
                if(yearLine != null)
                    yearLine.setVisibility(View.GONE);
                if(yearText != null)
                    yearText.setVisibility(View.GONE);
            }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
            {
                if(shoutcastHeading != null)
                    shoutcastHeading.setVisibility(View.VISIBLE);
                if(shoutcastLine != null)
                    shoutcastLine.setVisibility(View.VISIBLE);
                if(shoutcastText != null)
                {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            } else
            {
                if(shoutcastHeading != null)
                    shoutcastHeading.setVisibility(View.GONE);
                if(shoutcastLine != null)
                    shoutcastLine.setVisibility(View.GONE);
                if(shoutcastText != null)
                    shoutcastText.setVisibility(View.GONE);
            }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            if(trackInfoDescription != null && trackInfoDescription.length() > 0)
            {
                if(descriptionHeading != null)
                    descriptionHeading.setVisibility(View.VISIBLE);
                if(descriptionLine != null)
                    descriptionLine.setVisibility(View.VISIBLE);
                if(descriptionText != null)
                {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    // Posting defers the scroll runnable to a later pass of the UI thread's queue,
                    // after the text and visibility changes above are applied.
                    if(scrollView != null)
                        scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
                }
            } else
            {
                if(descriptionHeading != null)
                    descriptionHeading.setVisibility(View.GONE);
                if(descriptionLine != null)
                    descriptionLine.setVisibility(View.GONE);
                if(descriptionText != null)
                    descriptionText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks the submenu entries that match the persisted modes. Any order other than SEQUENTIAL
     * checks shuffle-on, and an unknown repeat mode checks repeat-off.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if(shuffleItem != null)
        {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if(subMenu != null)
            {
                int checkedId = R.id.shuffle_mode_off;
                if(getPlaylistMode() != PlayOrder.SEQUENTIAL)
                    checkedId = R.id.shuffle_mode_on;
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if(checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if(repeatItem != null)
        {
            SubMenu subMenu = repeatItem.getSubMenu();
            if(subMenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                int checkedId;
                switch(repeatMode)
                {
                case OFF: 
                    checkedId = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK: 
                    checkedId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS: 
                    checkedId = R.id.repeat_mode_all;
                    break;

                default:
                    checkedId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if(checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    protected void onRestart()
    {
        super.onRestart();
        // Only an expandable playlist is refreshed on return. EXPANDED starts a new expansion and
        // SAVED reloads the saved file with the 24 hour limit.
        if(playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio77170_PlaylistManager.readStatus(this);
            if(playlistStatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(playlistStatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list view after the adapter has been set.
        listState = savedInstanceState.getParcelable("listState");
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
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is both written to the bundle and kept in the field.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if(gettingTrackInfoItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is open. Otherwise the key
        // is absent and onCreate restores 0.
        if(showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshing);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binding, receivers and the seek bar refresh all happen here because onStop undoes each of
     * them. The null and flag checks make a repeated onStart skip work already done.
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
            // Binding with BIND_AUTO_CREATE creates the service if needed. The START action and
            // player type 0 travel only in the bind intent.
            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if(!serviceFlag)
            serviceFlag = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        if(audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio77170AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        if(setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio77170SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }
        if(playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77170.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio77170PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }
        // Runs last, so the seek bar reflects the service only once a binding exists.
        updateSeekBar();
    }

    protected void onStop()
    {
        super.onStop();
        // Saves only when the manager is not already saving or expanding, so two writers never
        // target the JSON file at once.
        if(playlistExpandable && !Audio77170_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // bindingStarted alone is enough because bindService has already registered the
        // connection, even before it connects.
        if(serviceBound || bindingStarted)
        {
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
        // Drops the cached views so the next start looks them up afresh.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint()
    {
    }

    /**
     * Instance initializers run before the constructor body, so these objects exist before any
     * lifecycle callback.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection10(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection30(this);
    /**
     * The blink runnable is started and stopped through startProgressBlink and stopProgressBlink.
     * progressUpdater is what updateSeekBar posts every second while playing.
     */
    ProgressTimer progressIndicator = new ProgressTimer(new BlinkRunnable15(this));
    Runnable progressUpdater = new ProgressUpdateRunnable9(this);

}
