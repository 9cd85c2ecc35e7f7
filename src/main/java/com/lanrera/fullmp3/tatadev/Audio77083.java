/*
 * Shows one playlist of audio tracks in a list with play, pause, stop, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService. The activity keeps its own
 * Playlist and hands it to the service when it starts playback, so most actions first compare the
 * two with matches(). Expandable playlists are loaded, expanded and saved by
 * Audio77083_PlaylistManager; the others are built at once from resource arrays. onStart binds the
 * audio and cache services and registers three broadcast receivers, and onStop undoes all of it,
 * so the service fields can be null and are checked before use.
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

public class Audio77083 extends SherlockListActivity implements View.OnClickListener {
    
    private static boolean enabled = true;
    
    /**
     * Shared by every instance; onCreate asks it whether the action bar home button should act as
     * up for the "list" screen.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    
    /**
     * The activity's own copy of the tracks, null until onCreate builds it or the playlist manager
     * supplies it. The service may hold a different Playlist, which is why so many paths compare
     * the two with matches() before acting.
     */
    Playlist playlist;
    
    /**
     * Last text written to the track title view; onSaveInstanceState saves it and onCreate puts it
     * back on the view.
     */
    String statusText;
    /**
     * Content view of the track info dialog (id 2), inflated in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Values shown by the track info dialog; they survive recreation through the TrackInfo* keys
     * of the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the dialog's scroll view, read in onSaveInstanceState while the
     * dialog shows.
     */
    int trackInfoScrollY;
    /**
     * True when the track list is loaded, expanded and saved by the playlist manager instead of
     * being built straight from the resource arrays.
     */
    private boolean playlistExpandable;
    /**
     * Set when a progress spinner was asked for before the refresh menu item existed;
     * onCreateOptionsMenu then shows it.
     */
    private boolean progressShowing;
    /**
     * -1 means the theme has not been looked up yet; onCreate resolves it once through
     * ThemeHelper.
     */
    int themeId = -1;
    private TextView totalTimeView;
    TextView currentTimeView;
    /**
     * When true, the next updateListAdapter call compares this playlist with the service's and may
     * start track 0; it is cleared after that one check.
     */
    boolean pendingSync;
    /**
     * True while the track info dialog is meant to be on screen; onPrepareDialog fills the dialog
     * only then.
     */
    boolean showingTrackInfo;
    /**
     * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * The refresh menu item, which also hosts the indeterminate progress view; null before the
     * menu is built or when the item was removed.
     */
    private MenuItem refreshItem;
    /**
     * List view state taken in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Added to a list position to get a playlist index, and subtracted for the reverse, in the row
     * click, context menu and go-to-current-track paths.
     */
    private int positionOffset;
    
    /**
     * The pass started by resetCacheState; cancelled when a new pass starts and in onStop.
     */
    private MetadataLoadTask2 loadTask;
    
    // Features offered in the context and options menus
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Controls the share item of the options menu, separately from shareEnabled, which governs the
     * context menu entry.
     */
    private boolean shareMenuEnabled = true;
    
    // Receives broadcasts from the audio service
    private Audio77083AudioServiceReceiver audioServiceReceiver;
    
    // Receives broadcasts from the set ringtone service
    private Audio77083SetRingtoneReceiver ringtoneReceiver;
    
    // Receives broadcasts from the playlist manager service
    private Audio77083PlaylistManagerReceiver playlistReceiver;
    
    // The audio service
    AudioService audioService;
    
    // The audio cache service
    AudioCacheService cacheService;
    
    /**
     * serviceBound and bindPending together stop onStart from binding twice; onStop unbinds when
     * either one is set and then clears both.
     */
    boolean serviceBound = false;
    /**
     * Holds what bindService returned for the cache service, so onStop only unbinds a binding that
     * was actually made.
     */
    boolean cacheBound;
    
    // Track whose info is being fetched for the track info dialog
    AudioItem gettingTrackInfo;
    /**
     * The running metadata or stream info task for the info dialog; onDestroy cancels it.
     */
    InfoTask infoTask;
    
    /**
     * Looked up lazily; playTrack and onStop set it to null so the next refreshSeekBar looks it up
     * again and rewrites the title.
     */
    private TextView trackTitleView;
    /**
     * Looked up again on every refreshSeekBar call and dropped in onStop.
     */
    SeekBar seekBar;
    
    // Started and stopped along with playback
    ProgressTimer progressAnimator = new ProgressTimer(new ProgressListener(this));

    PlaylistLoader infoCommand;

    /**
     * Set just before a bindService call and cleared in onStop together with serviceBound.
     */
    private boolean bindPending = false;

    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    // Reused for all toasts
    private Toast toast = null;

    boolean blinkVisible = false;

    /**
     * Created with the activity on the main thread, so tasks posted to it run on the UI thread
     * after the current callback has returned.
     */
    private final Handler handler = new Handler();
    
    // Posted to update the seek bar while playing
    Runnable seekUpdater = new SeekUpdater(this);
    
    /**
     * Display rotation read at creation; stays -1 when no display was available.
     */
    private int rotation = -1;
    
    /**
     * Cached by lazy findViewById calls; after updatePlayPauseButtons exactly one of the two is
     * visible.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    

    /**
     * Its drawables are cleared in onDestroy so the images are no longer held by the view.
     */
    private ImageView albumArtView;
    /**
     * Connection objects live as long as the activity because unbindService must receive the same
     * instance that was passed to bindService.
     */
    private ServiceConnection audioServiceConnection = new Audio77083ServiceConnection(this);
    
    private ServiceConnection audioCacheServiceConnection = new Audio77083CacheConnection(this);
    
    
    /**
     * Formats a position with TimeFormatter, the same formatter refreshSeekBar uses for the
     * current and total time labels.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }
    
    /**
     * Builds the "listening to" text for an item. With a title, any artist, album and year are
     * added in parentheses. For example, title "T" with artist "A" and year "Y" gives "T (A, Y)",
     * and title "T" with album "B" and year "Y" gives "T (B, Y)". The URL is appended when the
     * item shows it. Without a title the URL stands in its place, or an empty string when there is
     * none; a null item also gives an empty string. A non-empty result goes
     * through R.string.listening_to.
     */
    private String getNowPlayingText(AudioItem item) {
        String text;
        
        if (item != null) {
            text = item.getTitle();
            
            // No title: the URI alone becomes the text, and the artist, album, year and shared URI
            // suffix steps are all skipped in this branch.
            if ((text == null) || (text.length() == 0)) {
                String url = item.getUri();
                
                if ((url == null) || (url.length() <= 0)) {
                    text = "";
                } else {
                    text = item.getUri();
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = (artist != null) && (artist.length() > 0);
                boolean haveAlbum = (album != null) && (album.length() > 0);
                boolean haveYear = (year != null) && (year.length() > 0);
                
                // Up to three parts are joined with ", " inside one pair of parentheses; for
                // example artist "A" and album "B" with no year give "T (A, B)", and only year "Y"
                // gives "T (Y)".
                if (haveArtist || haveAlbum || haveYear) {
                    text += " (";
                    
                    if (haveArtist) {
                        text += artist;
                        
                        if (haveAlbum) {
                            text += ", " + album;
                        }
                        
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveAlbum) {
                        text += album;
                        
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }
                    
                    text += ")";
                }
                
                // A shared URI follows the text after one space, so "T (A)" with URI "u" becomes
                // "T (A) u".
                if (item.isUriShared()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    
                    text += item.getUri();
                }
            }
        } else {
            text = "";
        }
        
        // Empty text stays empty so callers such as the share paths can detect it and fall back to
        // the activity title.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }
    
    /**
     * Asks SetRingtoneService to install the track at trackIndex as the sound of ringtoneType
     * after checking, in order, that external storage is mounted, a playlist exists, the index is
     * valid, the track is not a live stream and, for ringtones only, that the device has
     * telephony. Each failed check shows its own long toast and starts nothing.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        String mediaStatus = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(mediaStatus)) {
            if (playlist != null) {
                AudioItem item;
                
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                
                if (item != null) {
                    // Live streams are refused for every sound type; the name of the type is put
                    // into the message.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist's asset folder and the sound
                        // type; the receiver registered in onStart listens for its RINGTONE_SET
                        // and ERROR broadcasts.
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(i);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager service to load the playlist saved in Audio77083_playlist.json and
     * passes maxAgeMillisecs on; playlistReceiver listens for the LOADED, NOT_LOADED and ERROR
     * broadcasts. onCreate passes 86400000 ms (24 hours) or 0, and onRestart passes 24 hours.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent i = new Intent("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.action.LOAD", null, this, Audio77083_PlaylistManager.class);
        i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77083_playlist.json");
        i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(i);
    }
    
    /**
     * Shows the current playlist in the list, restores the saved scroll position and, when a sync
     * is pending, may restart playback. A null list view makes the whole call do nothing.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            // The adapter is created once; later calls only swap its playlist, so the list keeps
            // the same adapter object.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77083));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // Restore scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            
            if (prefs != null) {
                // Values written by savePosition; when none are saved the list goes to the top
                // (index 0, offset 0).
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // Sync the list with the audio service's copy of the playlist
            if (pendingSync && (playlist != null) && (audioService != null)) {
                boolean playlistsSame = playlist.matches(audioService.getPlaylist());
                
                // Track 0 is started when the service is active, or paused on a playlist that no
                // longer matches this one; a service paused on this very playlist is left alone.
                if (audioService.isActive() || (audioService.isPaused() && !playlistsSame)) {
                    playTrack(0);
                }
                
                // Cleared so the sync check runs only once per request.
                pendingSync = false;
            }
        }
    }
    
    /**
     * Static entry to updateListAdapter for code that holds the activity.
     */
    static void refreshListAdapter(Audio77083 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }
    
    /**
     * Shows the on image only for SHUFFLE; SEQUENTIAL and any other value show the off image.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView e = (ImageView) findViewById(R.id.indicator_shuffle);
        
        if (e != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    e.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    e.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    e.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a play order to the local and the service playlist, updates the indicator, stores
     * the order and shows message when it is non-empty.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message) {
        Playlist servicePlaylist = null;

        if (playlist != null) {
            playlist.setPlayOrder(playOrder);

            // Choosing SHUFFLE reshuffles the local list each time, even when it was already
            // shuffled.
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);

            if (playOrder == PlayOrder.SHUFFLE) {
                // The service copy is shuffled on its own only when there is no local playlist or
                // hasSameOrder reports a different order; otherwise its current order is kept.
                if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playOrder);
        
        // This named store holds PLAYLIST_MODE and REPEAT_MODE, the keys getPlaylistMode and
        // getRepeatMode read. It is separate from the activity's own preferences that savePosition
        // writes.
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            
            if (editor != null) {
                // Stored as the enum name so getPlaylistMode can turn it back with valueOf;
                // commit() writes before returning.
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }
    
    /**
     * OFF and any unknown value show the off image; ONE_TRACK and ALL_TRACKS each have their own
     * image.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView e = (ImageView) findViewById(R.id.indicator_repeat);
        
        if (e != null) {
            switch (repeatMode) {
                case OFF:
                    e.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    e.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    e.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    e.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Same steps as setPlaylistMode: the service first, then the local playlist, the indicator,
     * the stored preference and the optional toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        
        updateRepeatIndicator(repeatMode);
        
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }
    
    /**
     * One Toast is made on first use and reused, so a new message replaces the text of the toast
     * on screen instead of queueing another one. Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * The pause button shows only when isPlaying is true and the service is playing this
     * activity's playlist; in every other case the play button shows. Buttons are looked up lazily
     * and skipped when the layout has none.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPauseButton = isPlaying && isPlayingThisPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True only when the cache service is connected, url is non-empty and the file path the cache
     * service gives for url exists on disk.
     */
    static boolean isCached(Audio77083 activity, String url) {
        return (activity.cacheService != null) && (url != null) && (url.length() > 0)
                && new File(activity.cacheService.getFilePath(url)).exists();
    }
    
    /**
     * Starts the track at position: marks it current locally, hands the whole playlist to the
     * service with auto advance off, then sends the play action with TRACK_INDEX. The item is read
     * from the list adapter, so position indexes the adapter's list.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        
        AudioItem podcast = (AudioItem) getListAdapter().getItem(position);
        
        if ((podcast != null) && (audioService != null)) {
        	audioService.setPlaylist(playlist);
        	audioService.refresh();
        	audioService.setAutoAdvance(false);
   	        Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", position);
            startService(i);
            // Dropped so refreshSeekBar looks the title view up again and writes the new track's
            // title.
            trackTitleView = null;
            
            // Bind to the service if not bound yet
            if (!serviceBound) {
                // Binds with the same play intent; bindPending marks the connection as requested
                // so onStart and onStop treat it as bound. When already bound the seek bar is
                // refreshed at once instead.
                bindPending = true;
                bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }
    
    // Brings the activity's playlist in line with the audio service's copy and hands it to the service
    static void syncServicePlaylist(Audio77083 activity, Playlist newPlaylist) {
        // Nothing happens without a connected service and a new playlist. When the service plays a
        // playlist that is neither the activity's current one nor a match for newPlaylist, the
        // method returns and the service keeps its own.
        if ((activity.audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            
            if (servicePlaylist != null) {
                Playlist.checkState();
                
                // When the service already holds the activity's current playlist, the index step
                // is skipped and only the state is copied.
                if (!servicePlaylist.isEqualTo(activity.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    
                    // The service index is kept when it points at the service's current item,
                    // since newPlaylist matches the service playlist; otherwise that item is
                    // searched in newPlaylist, first as an object and then by URI. For example, a
                    // service index of 3 whose item is found at 5 in newPlaylist gives 5.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    
                    if ((currentIndex == -1) || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
                        AudioItem desiredItem = activity.audioService.getCurrentItem();
                        
                        if (desiredItem != null) {
                            currentIndex = newPlaylist.indexOf(desiredItem);
                            
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(desiredItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    
                    // isValidIndex rejects -1, so a track that is not found leaves newPlaylist's
                    // own current index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                
                // The service's state is copied onto newPlaylist before it is handed over.
                newPlaylist.setState(activity.audioService.getState());
            }
            
            // Runs even when the service had no playlist, so a service without one still receives
            // newPlaylist.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }
    
    static void showPlayPauseState(Audio77083 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Looked up lazily like the other views; a layout without the view leaves the text unset.
     */
    private void setTotalTime(String totalTimeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        
        if (totalTimeView != null) {
            totalTimeView.setText(totalTimeText);
        }
    }
    
    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException. Callers in this class pass only the three types listed.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        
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
     * Lazy lookup as in setTotalTime; without the view nothing is written.
     */
    private void setCurrentTime(String currentTimeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        
        if (currentTimeView != null) {
            currentTimeView.setText(currentTimeText);
        }
    }
    
    /**
     * Clears the item whose info is being fetched and returns null, the new value.
     */
    static AudioItem clearGettingTrackInfo(Audio77083 activity) {
        activity.gettingTrackInfo = null;
        return null;
    }
    
    /**
     * Keeps the title in statusText so it can be saved and restored, and writes it to the title
     * view when the layout has one.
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
     * Forgets the track information of the last dialog before new information is filled in.
     */
    static void resetTrackInfo(Audio77083 activity) {
        activity.trackInfoTitle = null;
        activity.trackInfoArtist = null;
        activity.trackInfoAlbum = null;
        activity.trackInfoYear = null;
        activity.trackInfoShoutcast = null;
        activity.trackInfoDescription = null;
    }
    
    /**
     * Resets the saved dialog scroll offset and returns 0, the new value.
     */
    static int clearTrackInfoScrollY(Audio77083 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }
    
    /**
     * Rebuilds the expandable playlist through the playlist manager: a fresh Playlist with the
     * stored play order and repeat mode is passed through the static setCurrentPlaylist, and the
     * intent carries the ids of the four track resource arrays, the file name and a request to
     * save after expanding. The refresh spinner is shown while it runs.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77083_PlaylistManager.class);
        
        Playlist thePlaylist = new PlaylistExpander(this).setFolder("Audio77083/playlist_510450_442089_77083")
        .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
        .setPlayOrder(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setClassName(this.getClass().getName())
        .build();
        
        // When the builder gives no playlist, a toast is shown and the list is redrawn with the
        // playlist already held.
        if (thePlaylist != null) {
            Audio77083_PlaylistManager.setCurrentPlaylist(thePlaylist);
            i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77083_track_files);
            i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77083_track_titles);
            i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77083_track_descriptions);
            i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77083_track_types);
            i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77083_playlist.json");
            // Saved under the same file name that loadPlaylist and savePlaylist use.
            i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    
    static InfoTask clearInfoTask(Audio77083 activity) {
        activity.infoTask = null;
        return null;
    }
    
    /**
     * Reads REPEAT_MODE from the shared store, defaulting to OFF. valueOf throws
     * IllegalArgumentException for a stored name that is no RepeatMode, and the fallback below is
     * reached only when the store itself is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        
        if (prefs != null) {
            String name = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            
            repeatMode = RepeatMode.valueOf(name);
        }
        
        // Fallback order: the local playlist, then the service, then OFF.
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
     * Same as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default and last fallback.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        
        if (prefs != null) {
            String name = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            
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
     * Saves the scroll as the first visible row plus that row's top offset in pixels, which is
     * negative when the row is partly scrolled off; row 12 shown 30 px above the top saves 12 and
     * -30, and setSelectionFromTop(12, -30) in updateListAdapter puts it back. The playlist state
     * and current index are saved too.
     */
    private void savePosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child view, so 0 is stored as the offset.
        int listTop = v == null ? 0 : v.getTop();
        
        // Save scroll position
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                
                editor.commit();
            }
        }
    }
    
    static void showCurrentTime(Audio77083 activity, String currentTimeText) {
        activity.setCurrentTime(currentTimeText);
    }
    
    /**
     * True when both exist and the service's playlist matches this one; the seek bar and play and
     * pause buttons treat anything else as not playing here.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }
    
    /**
     * Ends the blinking of the time and shows it. Does nothing until the current time view has
     * been looked up.
     */
    static void startProgressTimer(Audio77083 activity) {
        if ((activity.progressAnimator != null) && (activity.currentTimeView != null)) {
            activity.progressAnimator.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * True when the phone type is anything but NONE, and also when the telephony service cannot be
     * obtained, in which case the ringtone option stays offered.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * Builds a plain text ACTION_SEND intent. With a current service track the text comes from the
     * service, plus the item's URI when it is shared; otherwise the local current item is
     * described with getNowPlayingText; when both give nothing the activity title is used.
     */
    private Intent createShareIntent() {
        String what = "";
        
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            
            // The service's no_track placeholder is never shared as a title.
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                what = getString(R.string.listening_to, title);
            }
            
            AudioItem podcast = audioService.getCurrentItem();
            
            if ((podcast != null) && podcast.isUriShared()) {
                if (what.length() > 0) {
                    what += " ";
                }
                
                what += podcast.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            what = getNowPlayingText(playlist.getCurrentItem());
        }
        
        if (what.length() == 0) {
            what = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, what);
        
        return sendIntent;
    }
    
    /**
     * With the refresh item present the progress view replaces it at once; without it the request
     * is remembered in progressShowing, carried out by onCreateOptionsMenu and kept across
     * recreation through the saved state.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }
    
    /**
     * Puts the seek bar back to 0 and the time to 0:00; the bar is looked up again when onStop
     * dropped it.
     */
    static void resetSeekBar(Audio77083 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        
        activity.setCurrentTime("0:00");
    }
    
    /**
     * Removes the spinner and clears any deferred request, so a later menu rebuild does not show
     * it again.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        
        progressShowing = false;
    }
    
    /**
     * Looks the seek bar up again and enables it only while the service plays this playlist. A
     * position or duration of -1 shows 0:00. While playing, seekUpdater is posted to run in 1000
     * ms. A new PlaybackSeekListener2 replaces the earlier listener on every call, and the play
     * and pause buttons follow the service's playing flag.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        
        if (seekBar != null) {
            if ((audioService != null) && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                
                if (audioService.hasCurrentTrack()) {
                    // The bar's range is the service's duration and its progress the service's
                    // position.
                    seekBar.setMax(audioService.getDuration());
                    
                    // Only a title view that has not been looked up gets the service text, so
                    // playTrack's reset is what makes a new title appear.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();
                    
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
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
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    // A service without a current track leaves the bar enabled at 0.
                    seekBar.setProgress(0);
                }
                
                seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Hands the current playlist to the manager through the static setCurrentPlaylist and asks it
     * to write Audio77083_playlist.json; playlistReceiver listens for PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.action.SAVE", null, this, Audio77083_PlaylistManager.class);
        
        i.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77083_playlist.json");
        
        Audio77083_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }
    
    /**
     * Blinks the time while playback is paused.
     */
    static void stopProgressTimer(Audio77083 activity) {
        if (activity.progressAnimator != null) {
            activity.progressAnimator.start();
        }
    }
    
    static void refreshIndicators(Audio77083 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }
    
    static void playFirstTrack(Audio77083 activity) {
        activity.playTrack(0);
    }
    
    static boolean clearPendingSync(Audio77083 activity) {
        activity.pendingSync = false;
        return false;
    }
    
    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    void resetCacheState() {
        // cancel(true) may interrupt the earlier pass; the new task gets the activity before
        // execute so it can use it from the start.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new MetadataLoadTask2();
        loadTask.activity = this;
        loadTask.execute();
    }
    
    static PlaylistLoader clearInfoCommand(Audio77083 activity) {
        activity.infoCommand = null;
        return null;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    /**
     * LifecycleHelper sees the back press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        
        super.onBackPressed();
    }

    /**
     * Handles the control bar. Play, pause and stop go to the service as start commands; previous
     * and next go to the service only when it plays this playlist and otherwise just move the
     * local cursor and redraw the list; the two indicator boxes change shuffle and repeat.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    // Play resumes at the local current index, or 0 without a playlist, after
                    // handing the playlist to the service; PLAYER_TYPE 0 is the same value onStart
                    // binds with.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                        startService(intent);
                    }
                    
                    break;
                    
                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        
                        startService(intent);
                    }
                    break;
                    
                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        
                        startService(intent);
                    }
                    break;
                    
                case R.id.prev:
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                                audioService.getClass());
                        
                        startService(intent);
                    } else {
                        // Not playing here: only the highlighted row moves, and nothing is played.
                        if (playlist != null) {
                            playlist.moveToPrevious();
                            
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                    
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this,
                                audioService.getClass());
                        
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.moveToNext(AdvanceReason.MANUAL);
                            
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                    
                case R.id.indicator_shuffle_box:
                    {
                        // Toggles: SEQUENTIAL becomes SHUFFLE and any other order becomes
                        // SEQUENTIAL, with a toast each way.
                        PlayOrder playlistMode = getPlaylistMode();
                        
                        if (playlistMode == PlayOrder.SEQUENTIAL) {
                            setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        } else {
                            setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        }
                    }
                    break;
                    
                case R.id.indicator_repeat_box:
                    {
                        RepeatMode repeatMode = getRepeatMode();
                        
                        // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; two taps starting
                        // from OFF land on ALL_TRACKS.
                        switch (repeatMode) {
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
                    break;
                    
                default:
                    break;
            }
        }
    }

    /**
     * Menu items carry the list position as item id and the action as group id. Handled groups
     * return true; unknown groups go to the superclass, whose result is returned directly. An id
     * of -1 means no position and also goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int info = item.getItemId();
        
        if (info != -1) {
            // With positionOffset 0, row 4 acts on playlist index 4.
            info += positionOffset;
            
            switch (item.getGroupId()) {
                // Groups 1 to 3 set the track as ringtone, notification or alarm sound, each only
                // while that feature flag is on.
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(info, RingtoneManager.TYPE_RINGTONE);
                    }
                    
                    break;
                    
                case 2:
                    if (notificationEnabled) {
                        setAsSound(info, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    
                    break;
                    
                case 3:
                    if (alarmEnabled) {
                        setAsSound(info, RingtoneManager.TYPE_ALARM);
                    }
                    
                    break;
                    
                // Shares the selected track's text, or the activity title when getNowPlayingText
                // gives nothing.
                case 4:
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(info);
                
                            if (selectedItem != null) {
                                String what = getNowPlayingText(selectedItem);
                                
                                if (what.length() == 0) {
                                    what = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
                                }
                    
                                sendIntent = new Intent(Intent.ACTION_SEND);
                    
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, what);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    
                    break;
                    
                // Marks the item and shows the progress dialog; onPrepareDialog(3) then starts the
                // fetch for it.
                case 6:
                    {
                        if (playlist != null) {
                            AudioItem podcast = playlist.getItem(info);
                            
                            if (podcast != null) {
                                boolean isLiveStream = podcast.getTrackType().isLiveStream();
                                
                                gettingTrackInfo = podcast;
                                showDialog(3);
                            }
                        }
                        
                        break;
                    }
                    
                // Groups 11 and 12 download a downloadable, non-live track, 11 with autoplay and
                // 12 without. A bound cache service is called directly; otherwise a DOWNLOAD
                // intent starts the cache service with the same choice.
                case 11:
                    if (playlist != null) {
                        AudioItem podcast = playlist.getItem(info);
                        
                        if ((podcast != null) && podcast.isDownloadable() && !podcast.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(podcast.getUri(), false, true);
                            } else {
                                Intent dlintent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                
                                dlintent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", podcast.getUri());
                                dlintent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                                startService(dlintent);
                            }
                        }
                    }
                    
                    break;
                    
                case 12:
                    if (playlist != null) {
                        AudioItem podcast = playlist.getItem(info);
                
                        if ((podcast != null) && podcast.isDownloadable() && !podcast.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(podcast.getUri(), false, false);
                            } else {
                                Intent dlintent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                
                                dlintent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", podcast.getUri());
                                dlintent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                                startService(dlintent);
                            }
                        }
                    }
                    
                    break;
                    
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem podcast = playlist.getItem(info);
                        
                        if (podcast != null) {
                            cacheService.cancelDownload(podcast.getUri());
                        }
                    }
                    
                    break;
                    
                // Groups 14 and 15 both play the selected track.
                case 14:
                    {
                        playTrack(info);
                        
                        break;
                    }
                    
                case 15:
                    {
                        playTrack(info);
                        
                        break;
                    }
                    
                // Pause and stop (16, 17) act only when the selected row is the current track of
                // the playlist the service is playing; for any other row they do nothing.
                case 16:
                    {
                        if (audioService != null) {
                            boolean playingSelectedTrack = (playlist != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(info);
                            
                            if (playingSelectedTrack) {
                                audioService.refresh();
                                audioService.setAutoAdvance(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                
                                startService(intent);
                            }
                        }
                        
                        break;
                    }
                    
                case 17:
                    {
                        if (audioService != null) {
                            boolean playingSelectedTrack = (playlist != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(info);
                            
                            if (playingSelectedTrack) {
                                audioService.refresh();
                                audioService.setAutoAdvance(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                
                                startService(intent);
                            }
                        }
                        
                        break;
                    }
                    
                // Restart: the playing track is sought to 0; for that track or any other row the
                // cache service's saved progress for its URI is set to 0, and the list is redrawn.
                case 18:
                    {
                        if ((audioService != null) && (playlist != null)) {
                            boolean playingSelectedTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(info);
                            boolean doRefresh = false;
                            
                            if (playingSelectedTrack) {
                                audioService.refresh();
                                audioService.setAutoAdvance(false);
                                // The seek goes to the service directly; the cache progress below
                                // is reset as well so both read 0.
                                audioService.seekTo(0);
                                
                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUri(info), 0);
                                }
                                
                                doRefresh = true;
                            } else if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(info), 0);
                                doRefresh = true;
                            }
                            
                            if (doRefresh) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        
                        break;
                    }
                    
                // Deletes the track's cached file, directly or through a DELETE intent when the
                // cache service is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem podcast = playlist.getItem(info);
                        
                        if (podcast != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(podcast.getUri());
                            } else {
                                Intent i = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                
                                i.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", podcast.getUri());
                                startService(i);
                            }
                        }
                    }
                    
                    break;
                    
                default:
                    handled = super.onContextItemSelected(item);
                    
                    return handled;
            }
           
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }
    
    /**
     * Builds the UI, wires the controls, applies the theme and restores the dialog and spinner
     * state, then either asks the playlist manager for the playlist or builds it at once. Services
     * are bound later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Main layout
        setContentView(R.layout.audio_list);
        
        // Hook up the audio controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the id defined in the music_controls layout on the inflated view.
            stub.setInflatedId(View.NO_ID);
            // When inflation gives no view the stub is hidden and the title colour step is
            // skipped.
            View controls = stub.inflate();
            
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                
                if (titleView != null) {
                    int titleColor;
                    
                    try
                    {
                        // A colour that does not parse leaves the layout's own text colour.
                        titleColor = ColorParser.parseColor("#bebebe");
                        
                        titleView.setTextColor(titleColor);
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Just ignore the exception and use the default color
                    }
                }
            }
        }
        
        // Buttons found here are cached for updatePlayPauseButtons; this activity handles every
        // click in onClick.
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
        
        View indicatorBox = findViewById(R.id.indicator_shuffle_box);
        
        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);
        }
        
        indicatorBox = findViewById(R.id.indicator_repeat_box);
        
        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);
        }
        
        // The theme is looked up only once per instance; the action bar then gets it along with
        // the home-as-up choice.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        // Setup the action bar for the current theme
        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView lv = getListView();
        
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        View v = findViewById(R.id.background_frosting);
        
        if (v != null) {
            // setBackgroundColor reads the value as ARGB, so the top byte sets how much of the
            // background shows through the frosting.
            int frostColor = 0x7F333333;
            
            v.setBackgroundColor(frostColor);
        }
        
        boolean restoringTrackInfo = false;
        
        // Keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            // Restore the state of the track info dialog
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // True when the track info dialog was showing or its info was still being fetched; it
            // makes the playlist load below pass a max age of 0.
            restoringTrackInfo = (gettingTrackInfo != null) || showingTrackInfo;
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            
            // The title text is written back before either service connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            // A spinner that was pending or showing is remembered so onCreateOptionsMenu shows it
            // again.
            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Starts false on every creation.
        pendingSync = false;
        
        // The playlist manager is idle, so expandability is decided afresh from the resource
        // arrays.
        if (!Audio77083_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio77083_track_types, R.array.Audio77083_track_files);
            
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours; 0 is passed instead while the info dialog is being
                // restored.
                long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L;
                
                loadPlaylist(maxAge);
            } else {
                // Not expandable: the playlist is built from the four resource arrays with the
                // stored play order and repeat mode and shown at once.
                PlaylistExpander exp = new PlaylistExpander(this);
                
                playlist = exp.setFolder("Audio77083/playlist_510450_442089_77083")
                .setTracks(this, R.array.Audio77083_track_files, R.array.Audio77083_track_titles, R.array.Audio77083_track_descriptions, R.array.Audio77083_track_types)
                .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setClassName(getClass().getName())
                .build();
                
                updateListAdapter(lv);
            }
        } else {
            // A load or expansion is already running; on a fresh start expandability is computed
            // here, while a recreated activity keeps the value read from the saved state. The
            // spinner shows only for an expansion.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio77083_track_types, R.array.Audio77083_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio77083_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        
        // Volume keys then change the music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // LifecycleHelper receives the content layout here and is called again at each later
        // lifecycle step.
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ServiceHelper.initialize(this);
        
        // Rotation is recorded once at creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu only for a row whose offset position is a valid playlist index.
     * Each item stores the raw list position as its id, so onContextItemSelected adds
     * positionOffset again. Track info is offered only for a non-null item, and the ringtone entry
     * only on devices with telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selectedPosition = info.position + positionOffset;
        
        if ((playlist != null) && playlist.isValidIndex(selectedPosition)) {
            AudioItem selectedItem = playlist.getItem(selectedPosition);
            
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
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
     * Dialog 0 is the about box, 2 the track info view with listeners on OK and cancel, and 3 an
     * indeterminate progress dialog with CancelMetadataTaskListener on cancel. The track info view
     * is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case 2:
            {
                LayoutInflater factory = LayoutInflater.from(this);
    
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
    
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new ClearFlagOnClick4(this));
                builder.setOnCancelListener(new ClearFlagOnCancel5(this));
                
                dialog = builder.create();
            }
            
            break;
            
        case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelMetadataTaskListener(this));
            }
            
            break;
            
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }

    /**
     * Adds the share provider unless shareMenuEnabled is off; its intent is computed now, so it
     * describes the track current at menu creation. The refresh item is kept only when
     * needRefreshAction is set, and a spinner deferred by showProgress is shown on it here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            shareItem = menu.findItem(R.id.share);
    
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            
            if (progressShowing) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * After the superclass runs, cancels a running info task, stops the time animation and drops
     * the service reference and the album art drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        
        super.onDestroy();
        
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        
        gettingTrackInfo = null;
        progressAnimator.stop();
        audioService = null;
        
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Tapping a row plays it; positions that are negative after the offset are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int selectedPosition = position + positionOffset;
        
        if (selectedPosition >= 0) {
            playTrack(selectedPosition);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * callSuper is true once an item is handled; unhandled items go to ThemeHelper and then to the
     * superclass. The shuffle items leave it false, so they are passed on after being applied, and
     * the repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean callSuper = false;
        
        switch (item.getItemId()) {
            // Stop is sent to the service; the item counts as handled even with no service
            // connected.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    
                    startService(intent);
                }
                
                callSuper = true;
                break;
                
            // The scroll position is saved first so the expanded list can return to it.
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                callSuper = true;
                break;

            // The share intent is built at tap time, so it describes the track current now.
            case R.id.share:
                Intent shareIntent = createShareIntent();
                
                startActivity(shareIntent);
                callSuper = true;
                
                break;
                
            // The shuffle items apply the order without a toast.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
                
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
                
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    callSuper = true;
                }
                break;
                
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    callSuper = true;
                }
                break;
                
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    callSuper = true;
                }
                break;
                
            // Scrolls to the current track only when the service has one, plays this playlist and
            // the index is valid; any other case shows a toast. The break inside the if skips that
            // toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService theService = audioService;
                    if (theService != null && theService.hasCurrentTrack() && playlist.matches(theService.getPlaylist())
                            && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
                        callSuper = true;
                        break;
                    }
                }
                
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                callSuper = true;
                break;
                
            default:
                break;
        }
        
        if (!callSuper) {
            callSuper = ThemeHelper.onOptionsItemSelected(this, item);
        }
        
        if (!callSuper) {
            callSuper = super.onOptionsItemSelected(item);
        }
        
        return callSuper;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        
        super.onPause();
        savePosition();
        // Scroll position, state and current track are saved each time the activity leaves the
        // front.
        retainingConfig = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo* fields only while showingTrackInfo is set. Dialog 3
     * starts the fetch for gettingTrackInfo: live streams through StreamInfoTask, bundled assets
     * through MetadataLoadTask on an asset file descriptor, other tracks through RemoteInfoTask,
     * with the running task kept in infoTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                // Set the text boxes
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                
                if (titleTextView != null) {
                    // An empty title shows R.string.track_has_no_title instead of hiding the row.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                
                // Artist, album, year, shoutcast and description each show heading, separator line
                // and text only when non-empty and hide all three otherwise, so the dialog has no
                // empty rows.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    
                    if (artistSeparator != null) {
                        artistSeparator.setVisibility(View.VISIBLE);
                    }
                    
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    
                    if (artistSeparator != null) {
                        artistSeparator.setVisibility(View.GONE);
                    }
                    
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                
                View albumLabel = trackInfoView.findViewById(R.id.album_heading);
                View albumSeparator = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.VISIBLE);
                    }
                    
                    if (albumSeparator != null) {
                        albumSeparator.setVisibility(View.VISIBLE);
                    }
                    
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.GONE);
                    }
                    
                    if (albumSeparator != null) {
                        albumSeparator.setVisibility(View.GONE);
                    }
                    
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                
                View yearLabel = trackInfoView.findViewById(R.id.year_heading);
                View yearSeparator = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.VISIBLE);
                    }
                    
                    if (yearSeparator != null) {
                        yearSeparator.setVisibility(View.VISIBLE);
                    }
                    
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.GONE);
                    }
                    
                    if (yearSeparator != null) {
                        yearSeparator.setVisibility(View.GONE);
                    }
                    
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.VISIBLE);
                    }
                    
                    if (shoutcastSeparator != null) {
                        shoutcastSeparator.setVisibility(View.VISIBLE);
                    }
                    
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.GONE);
                    }
                    
                    if (shoutcastSeparator != null) {
                        shoutcastSeparator.setVisibility(View.GONE);
                    }
                    
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                
                View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
                View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.VISIBLE);
                    }
                    
                    if (descriptionSeparator != null) {
                        descriptionSeparator.setVisibility(View.VISIBLE);
                    }
                    
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        
                        if (scrollView != null) {
                            // Posted so it runs after the current layout work instead of at once.
                            scrollView.post(new ScrollToLineTask(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.GONE);
                    }
                    
                    if (descriptionSeparator != null) {
                        descriptionSeparator.setVisibility(View.GONE);
                    }
                    
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams query the stream URI; the callback object gets the activity and the
            // item.
            AudioItem podcast = gettingTrackInfo;
            
            if (podcast != null) {
                TrackType streamInfo = podcast.getTrackType();
                boolean isLiveStream = streamInfo.isLiveStream();
                
                if (isLiveStream) {
                    gettingTrackInfo = podcast;
                    
                    StreamInfoTask task = new StreamInfoTask(new Audio77083StreamInfoCallback(this, podcast));
                    
                    infoTask = task;
                    task.execute(new String[] { podcast.getUri() });
                } else {
                    gettingTrackInfo = podcast;
                    
                    TrackInfoLoadedCallback callback = new TrackInfoLoadedCallback(this, podcast); 
                    
                    // Bundled tracks are read through an asset file descriptor; every other
                    // non-live track is fetched by URI.
                    if (podcast.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoTask = task;
                        
                        try {
                            String url = podcast.getUri();
                            // Asset tracks live under the playlist folder, or the default folder
                            // when there is no playlist; uri "a.mp3" becomes "folder/a.mp3", and
                            // an empty folder leaves the uri as it is.
                            String folder = (playlist != null) ? playlist.getFolder() : "Audio77083/playlist_510450_442089_77083";
                            
                            if ((folder != null) && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }
                            
                            AssetFileDescriptor file = getAssets().openFd(url);
                            
                            task.execute(new AssetFileDescriptor[] { file });
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            infoTask = null;
                            gettingTrackInfo = null;
                            
                            if (handler != null) {
                                handler.post(new ShowTrackInfoTask4(this, podcast));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        infoTask = task;
                        task.execute(new String[] { podcast.getUri() });
                    }
                }
            } else {
                // No item to fetch: TrackInfoErrorToast7 is posted to run after this callback.
                if (handler != null) {
                    handler.post(new TrackInfoErrorToast7(this));
                }
            }
        }
    }

    /**
     * Checks the shuffle and repeat radio items that match the stored modes each time the menu
     * opens; an unknown repeat value checks OFF.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        
        if (shuffleMenu != null) {
            SubMenu subMenu = shuffleMenu.getSubMenu();
            
            if (subMenu != null) {
                int selectedItem = (getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem menuItem = subMenu.findItem(selectedItem);
                
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        
        if (repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int menuItemId;
                
                switch (repeatMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                        
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                        
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                        
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }
                
                MenuItem menuItem = subMenu.findItem(menuItemId);
                
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react: a manager status of EXPANDED runs the expansion again,
     * SAVED reloads the file with a 24 hour max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            
            PlaylistStatus status = Audio77083_PlaylistManager.readStatus(this);
            
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Make sure the list view position is restored after returning from another activity
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Make sure the list view position is restored after returning from another activity
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        retainingConfig = true;
        
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the item being fetched, the dialog flag and scroll offset, the info
     * fields, the deferred spinner, the menu and expandability flags and the title text; onCreate
     * reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Make sure the list view position is restored after returning from another activity
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // Save the current track info dialog state (if active) for restoring later
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The scroll offset is read only while the dialog shows; otherwise TrackInfoScrollY is
        // left out and onCreate reads 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent unless it is bound or binding, binds the cache
     * service, registers each of the three receivers once and refreshes the seek bar. onStop
     * undoes each step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        
        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);
        // Connect to the audio service
        playerType = PodcastPreferences.getPlayerType(this);
        
        // bindPending is set before bindService so a second onStart before the connection arrives
        // does not bind again.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
            
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (!cacheBound) {
            // bindService returns false when the service cannot be bound; cacheBound then stays
            // false so onStop does not unbind.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Register to receive broadcasts from the audio service
        if (audioServiceReceiver == null) {
            // State, now-playing text, position, track and error broadcasts from the audio service
            // all reach the one receiver.
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio77083AudioServiceReceiver(this);
     
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        // Register to receive broadcasts from the set ringtone service
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio77083SetRingtoneReceiver(this);
            
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        // Register to receive broadcasts from the playlist manager
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.broadcast.PLAYLIST_LOADED");
            
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77083.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio77083PlaylistManagerReceiver(this);
            
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        // The service may not be connected yet, in which case the bar is disabled for now.
        refreshSeekBar();
    }
    
    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache pass, unbinds both services, unregisters the receivers and
     * drops cached views so the next start looks them up again.
     */
    @Override
    protected void onStop() {
        // Disconnect from service
        super.onStop();
        
        if (playlistExpandable && !Audio77083_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        if (serviceBound || bindPending) {
            // Unbinds even while the bind is only pending, since bindService registered the
            // connection when it was called.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }
        
        if (cacheBound) {
            unbindService(audioCacheServiceConnection);
            cacheBound = false;
        }
        
        // Unregister from audio service broadcasts

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        // Unregister from set ringtone service broadcasts
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        // Unregister from playlist manager broadcasts
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        trackTitleView = null;
        seekBar = null;
        
        // Clears the spinner and any deferred request before LifecycleHelper sees the stop.
        hideProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService theService = audioService;
        
    } 
}
