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
 * Acts as its own click listener, so onClick dispatches on the view id for the transport buttons
 * and the shuffle and repeat boxes. Many fields are package-private so that the receivers,
 * listeners and tasks constructed with this activity can read or set them.
 */
public class Audio77177 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sEnabled = true;
    /**
     * One static helper is shared by every instance; onCreate asks it, with the key "list",
     * whether the action bar's home button should act as up.
     */
    private static HomeUpHelper sBannerHelper = new HomeUpHelper();
    
    /**
     * Dialog id of the indeterminate progress dialog shown while track information loads.
     * onCreateDialog and onPrepareDialog also handle id 0, the about dialog, and id 2, the track
     * information dialog.
     */
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Holds the CacheRefreshTaskAlt started by resetCacheState. A new run cancels the old one, and
     * onStop cancels it and clears the field.
     */
    private CacheRefreshTaskAlt trackInfoTask;
    /**
     * Inflated once in onCreateDialog for dialog 2 and kept so onPrepareDialog can fill its
     * sections and onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;    
    /**
     * Written into the saved state and read back in onCreate. When it is true and the info view
     * exists, onPrepareDialog fills the dialog and onSaveInstanceState records the scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * The item whose information is being fetched. It is set by the context menu before the
     * progress dialog opens and read in onPrepareDialog. It goes into the saved state so that a
     * load cut off by a configuration change can be requested again.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The five texts below are what dialog 2 displays. They are kept in fields and in the saved
     * state so the dialog can be refilled after the activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog, captured from its scroll view in onSaveInstanceState and
     * restored in onCreate, with 0 when absent.
     */
    int trackInfoScrollY;
    
    /**
     * Null until onCreateOptionsMenu runs, and it stays null when needRefreshAction is false
     * because the refresh item is then removed from the menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh spinner is requested before the menu item exists, so
     * onCreateOptionsMenu can start it later. It is kept across recreation through the saved
     * state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh item stays in the options menu. onCreate sets it from whether
     * the playlist can be expanded.
     */
    private boolean needRefreshAction;
    /**
     * True when the track arrays call for expansion by the playlist manager. Only then do
     * onRestart reload or re-expand and onStop save the playlist.
     */
    private boolean playlistExpandable;
    
    /**
     * The list the adapter shows. It stays null while the manager is still loading, so every user
     * of it checks for null first.
     */
    Playlist playlist;
    PlaylistLoader playlistOperation;
    
    private boolean retainingConfig;
    
    /**
     * -1 means the theme has not been resolved yet. onCreate fills it once from ThemeHelper, and
     * it is later passed to the action bar and title helpers.
     */
    int themeId = -1;
    
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Last text put in the track title view. It is saved with the instance state and reapplied in
     * onCreate, so the title survives rotation before the service reconnects.
     */
    String statusText;
    /**
     * A single Toast is created lazily and reused, so a new message replaces the text of the shown
     * one instead of stacking another toast behind it.
     */
    private Toast toast = null;
    
    /**
     * serviceBound and bindingPending together prevent a second bindService call. onStop unbinds
     * when either is set, because in both cases a bind has been requested.
     */
    boolean serviceBound = false;
    private boolean bindingPending = false;
    /**
     * Each receiver below is non-null only between onStart, which creates and registers it, and
     * onStop, which unregisters it and clears the field.
     */
    private Audio77177AudioServiceReceiver audioServiceReceiver;
    AudioService audioService;
    
    private Audio77177SetRingtoneReceiver setRingtoneReceiver;
    private Audio77177PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Feature switches read by onCreateContextMenu and onContextItemSelected. A disabled action is
     * neither offered nor performed.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean shareMenuEnabled = true;
    
    @SuppressWarnings("unused")
    boolean blinkVisible = false;
    boolean playbackFlag;
    
    /**
     * Looked up again on every refreshSeekBar call and cleared in onStop along with the cached
     * title view.
     */
    SeekBar seekBar;
    /**
     * The play and pause buttons are looked up once and cached. updatePlayPauseButtons shows one
     * of them and hides the other with GONE.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView frostingView;
    /**
     * Created with the activity, so runnables posted here run on the main thread after the current
     * callback, such as onPrepareDialog, returns.
     */
    private final Handler handler = new Handler();
    @SuppressWarnings("unused")
    private int rotation = -1;
    
    /**
     * Scroll state of the list view. onRestoreInstanceState stores it here, and onResume applies
     * it and then clears the field so it is used once.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes in clicks and menus, and subtracted again
     * when scrolling to the current track.
     */
    private int listOffset;
    /**
     * When true, the next refreshList call with a playlist and a service starts track 0 if the
     * service is idle or busy with another list. That call then clears the flag. onCreate sets it
     * to false.
     */
    boolean pendingPlaybackSync;
    
    /**
     * Bound in onStart. serviceReady records whether bindService accepted the request, and onStop
     * unbinds only in that case.
     */
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection32(this);
    AudioCacheService audioCacheService;
    boolean serviceReady;
    
    /**
     * Builds the "listening to" line for one item. Example: title "T", artist "A", no album, year
     * "Y" gives "T (A, Y)". An item without a title falls back to its URI. A null item, or one
     * with neither title nor URI, gives an empty string.
     */
    private String buildTrackLabel(AudioItem audioItem) {
        // A null item yields an empty title, which sends control to the else branch below, and
        // that branch then also produces an empty string.
        String itemTitle = audioItem != null ? audioItem.getTitle() : "";
        
        if (itemTitle != null && itemTitle.length() > 0) {
            String artist = audioItem != null ? audioItem.getArtist() : "";
            String album = audioItem != null ? audioItem.getAlbum() : "";
            String year = audioItem != null ? audioItem.getYear() : "";
            boolean artistOK = artist != null && artist.length() > 0;
            boolean albumOK = album != null && album.length() > 0;
            boolean yearOK = year != null && year.length() > 0;
            
            // Only non-empty parts go into the parentheses, joined by ", ". For example, album "B"
            // and year "Y" with no artist turn "T" into "T (B, Y)", and a year alone gives "T
            // (Y)".
            if (artistOK || albumOK || yearOK) {
                itemTitle += " (";
                if (artistOK) {
                    itemTitle += artist;
                    if (albumOK) {
                        itemTitle += ", " + album;
                    }
                    if (yearOK) {
                        itemTitle += ", " + year;
                    }
                } else if (albumOK) {
                    itemTitle += album;
                    if (yearOK) {
                        itemTitle += ", " + year;
                    }
                } else if (yearOK) {
                    itemTitle += year;
                }
                itemTitle += ")";
            }
            
            // For items whose URI is marked shared, the URI is appended after a space, so "T (A)"
            // becomes "T (A) " followed by the URI.
            if (audioItem.isUriShared()) {
                if (itemTitle.length() > 0) {
                    itemTitle += " ";
                }
                String shoutcastName = audioItem.getUri();
                itemTitle += shoutcastName;
            }
        } else {
            String shoutcastName = audioItem != null ? audioItem.getUri() : "";
            if (shoutcastName != null && shoutcastName.length() > 0) {
                itemTitle = audioItem.getUri();
            } else {
                itemTitle = "";
            }
        }
        
        // Returning an empty string instead of a formatted one lets callers test the length and
        // fall back to the activity title.
        return itemTitle.length() > 0 ? getString(R.string.listening_to, itemTitle) : "";
    }
    
    /**
     * Checks run in a fixed order: external storage must be mounted, a playlist and a valid row
     * item must exist, live streams are refused, and a ringtone additionally needs telephony. Only
     * if all checks pass is SetRingtoneService started. Its outcome arrives later through the
     * RINGTONE_SET or ERROR broadcasts that setRingtoneReceiver listens for.
     */
    private void setRingtoneType(int position, int type) {
        String sdcardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The cast selects the Parcelable overload of putExtra. The folder goes
                        // along with the item, and the service uses both to find the track's file.
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", (Parcelable)audioItem);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to read the saved JSON playlist, passing the caller's
     * maximum age in milliseconds. onCreate passes 0 while an info dialog is being restored and
     * 86400000, that is 24 hours, otherwise. The result comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.action.LOAD", null, this, Audio77177_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77177_playlist.json");
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * The adapter is created on the first call and later only given the new playlist, so scroll
     * position and listeners stay attached to the same adapter. The lv argument only acts as a
     * null guard; the work is done on getListView().
     */
    void refreshList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77177);
                setListAdapter(playlistAdapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            
            // Restores the row and pixel offset that savePlaybackPosition wrote to this activity's
            // private preferences. Both default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            
            // Starts the first track only when the service is idle, or is active with a different
            // list. A service already playing this list is left alone. The flag is cleared
            // whichever case applies, so the check runs once.
            if (pendingPlaybackSync && playlist != null && audioService != null) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (audioService.isActive() && !sameList) {
                    playTrack(0);
                }
                pendingPlaybackSync = false;
            }
        }
    }
    
    /**
     * The mode must not be null, since a switch on a null enum throws NullPointerException. Any
     * mode other than SHUFFLE shows the shuffle-off icon.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            switch (mode) {
                case SEQUENTIAL:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    /**
     * Applies the order to the local list, then to the service's list, then updates the indicator,
     * stores the choice and shows the message. Both lists need the change, because either may be
     * the one driving playback.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist mainPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (mainPlaylist != null) {
            mainPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // After the local list has been shuffled, the service's list is shuffled only if
                // it is not already in the same order. With no local list it is always shuffled.
                boolean doShuffle = playlist != null ? !mainPlaylist.hasSameOrder(playlist) : true;
                if (doShuffle) {
                    mainPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // This preferences file is the one getPlaylistMode and getRepeatMode read. The enum name
        // is stored so that valueOf can turn it back into the constant, and commit writes
        // synchronously.
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // A null or empty message makes the change silent; the options menu uses that, while the
        // indicator taps pass a confirmation text.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Maps each repeat mode to its indicator icon, and a null mode throws as in
     * updateShuffleIndicator. Any mode not listed falls back to the repeat-off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (mode) {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * The service is updated before the local list so the player behaves as chosen even when no
     * playlist is loaded. The preference is written regardless.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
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
     * The toast is made once with empty text and afterwards only has its text replaced. Null or
     * empty messages show nothing.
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
     * Exactly one of the two buttons is visible. Pause appears only when the caller reports
     * playback and the service is playing this screen's list. For example, a service playing
     * another list with isPlaying true still shows play.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPlayOnly = !isPlaying || !isPlayingPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlayOnly) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlayOnly) {
                pauseButton.setVisibility(View.GONE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // True when the cache service holds a local copy of the given URI
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    void resetCacheState() {
        // cancel(true) allows the running pass to be interrupted, so two passes never update the
        // same rows at once.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
        }
        trackInfoTask = new CacheRefreshTaskAlt();
        // The activity reference is set before execute so the task can reach it as soon as it
        // starts.
        trackInfoTask.activity = this;
        trackInfoTask.execute();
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
     * The track information load is over: drops its task and item.
     */
    void resetTrackInfoState() {
        // Clears the loader that onPrepareDialog stored, so onDestroy does not cancel a load that
        // has already finished.
        loadTask = null;
        gettingTrackInfoItem = null;
    }

    /**
     * A new track information dialog opens scrolled to the top.
     */
    void prepareTrackInfoDialog() {
        trackInfoScrollY = 0;
    }

    /**
     * The local current index is set first, so the list the service receives already points at the
     * chosen row. The row's item is read from the adapter, which therefore must already be set, as
     * refreshList does. Auto-advance is switched off and the play intent carries the index as
     * TRACK_INDEX.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoAdvance(false);
            
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", position);
            startService(intent);
            
            // Clearing the cached title view makes the next refreshSeekBar call fetch the
            // service's now-playing text again, since it sets the title only while this field is
            // null.
            trackTitleView = null;
            // Before the service is bound, the same play intent is used to bind it and the seek
            // bar is left for later. Once bound, the seek bar is refreshed at once.
            if (!serviceBound) {
                bindingPending = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // A service playing a list different from this screen's keeps its list unless that
                // list matches the newly loaded one. In that case the method returns without
                // handing anything over.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only while it still points at the item
                    // being played. Otherwise the item is searched for in the new list, first as
                    // an item and then by URI. For example, a track at index 3 in the old list and
                    // at index 5 in the new one yields 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A search that finds nothing leaves the new list's current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The play state is copied even when the lists are equal, so the new list reports
                // what the service is doing. Without a service playlist, the new list is handed
                // over with no index or state copied.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * Used only to build toast texts. Any value other than the three RingtoneManager types throws
     * IllegalArgumentException, and this class passes only those three.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
    
    TextView currentTimeView;
    private TextView totalTimeView;
    
    /**
     * The view is looked up once and cached; a missing view makes the call do nothing.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }
    
    private TextView trackTitleView;
    
    /**
     * statusText is recorded even when the view is missing, so the text still reaches the saved
     * state.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Only PHONE_TYPE_NONE counts as having no telephony. A missing TelephonyManager is treated as
     * a phone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * If the refresh item does not exist yet, the request is remembered in startProgressWhenReady
     * and onCreateOptionsMenu starts the spinner once the item is created.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }
    
    /**
     * The pending flag is cleared as well, so a menu created later does not start a spinner that
     * is no longer wanted.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }
    
    /**
     * Builds a playlist that has the folder, the stored shuffle and repeat settings and this
     * class's name, but no tracks. The manager is then asked to fill it from the four resource
     * arrays and save the result as JSON. The spinner runs until the manager's broadcast arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77177_PlaylistManager.class);
        
        Playlist expandedPlaylist = new PlaylistExpander(this).setFolder("Audio77177/playlist_510450_442089_77177")
            .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setClassName(getClass().getName())
            .build();

        if (expandedPlaylist != null) {
            // The intent carries no list of its own. The list is placed in the manager's static
            // slot before the service is started.
            Audio77177_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77177_track_files);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77177_track_titles);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77177_track_descriptions);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77177_track_types);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77177_playlist.json");
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the build fails, the user is told and the list is redrawn with whatever playlist
            // is already loaded.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    /**
     * The controls are enabled only when the service is playing this screen's list; otherwise the
     * seek bar is disabled and nothing else is changed.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                
                // The bar's maximum is the duration, so progress and duration are in the same
                // units. A value of -1 from either call shows "0:00" instead of a formatted time.
                if (audioService.hasCurrentTrack()) {
                    int seekMax = audioService.getDuration();
                    seekBar.setMax(seekMax);
                    
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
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
                    
                    boolean isPlaying = audioService.isPlaying();
                    // The progress updater is scheduled one second ahead only while playing. A
                    // paused or stopped track starts no refresh loop.
                    if (isPlaying) {
                        seekBar.postDelayed(progressUpdater, 1000);    
                    }
                } else {
                    seekBar.setProgress(0);
                }
                
                // A fresh listener is attached on every refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
                
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * The stored name is read first, and a missing key gives OFF. A stored name that is not a
     * RepeatMode constant makes valueOf throw IllegalArgumentException. The fallbacks to the
     * playlist and the service apply only when no preferences object comes back.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Like getRepeatMode, but for the play order, with SEQUENTIAL as the default when the key is
     * missing.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        
        SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
     * The list travels through the manager's static slot, and the intent names only the file.
     * onStop calls this for expandable lists unless a save is already running.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.action.SAVE", null, this, Audio77177_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77177_playlist.json");
        Audio77177_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * True only when the bound service holds a list matches this one. Transport buttons and
     * service broadcasts act on this screen only in that case.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }
    
    /**
     * Saves the first visible row and the pixel offset of its top, which refreshList passes to
     * setSelectionFromTop. For example, row 12 scrolled 30 pixels up is stored as index 12 and top
     * -30. The play state and current index are written as well when a playlist exists.
     */
    private void savePlaybackPosition() {
        int position = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        int offset = (itemView == null) ? 0 : itemView.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * The text comes from the first source that gives one: the service's now-playing text unless
     * it equals the no-track placeholder, then the local current item through buildTrackLabel,
     * then the activity title. A shared URI of the service's item is appended in the first case.
     */
    private Intent createShareIntent() {
        String title = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && nowPlayingText.equals(getString(R.string.no_track)) == false) {
                title = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShared()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = buildTrackLabel(playlist.getCurrentItem());
        }
        
        // This also covers a service with a current track but an empty now-playing text and no
        // shared URI.
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        return intent;
    }
    
    /**
     * Passed to every bindService and unbindService call for the audio service, so one connection
     * object serves the whole lifetime of the activity.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnection8(this);
    
    /**
     * Scheduled one second ahead by refreshSeekBar while a track plays.
     */
    Runnable progressUpdater = new ProgressUpdateTask8(this);

    /**
     * The running track information loader, stored so onDestroy can cancel it. resetTrackInfoState
     * clears it once the load ends.
     */
    InfoTask loadTask;
    
    /**
     * Wraps the blink task in a timer that onDestroy stops.
     */
    ProgressTimer loadingIndicator = new ProgressTimer(new ProgressBlinkTask(this)); 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
        // The helper runs before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                
                // Play hands the service this screen's list and restarts at the list's current
                // index, or 0 without a list. PLAYER_TYPE 0 is the same value onStart sends.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
                
            } else if (id == R.id.pause) {
                
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                
            } else if (id == R.id.stop) {

                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                
            } else if (id == R.id.prev) {

                // When the service is playing this list, the command goes to the service.
                // Otherwise only the local current index moves and the rows are redrawn, so the
                // highlight shifts without starting playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.next) {

                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        // The move is marked MANUAL so the playlist treats it as a user action,
                        // not an automatic advance.
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.indicator_shuffle_box) {
                
                // Each tap toggles between the two orders, and the toast confirms the new state.
                PlayOrder playlistMode = getPlaylistMode();
                if (playlistMode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat_box) {
                
                // Each tap moves to the next mode in the cycle OFF, ONE_TRACK, ALL_TRACKS and back
                // to OFF.
                RepeatMode repeatMode = getRepeatMode();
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
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled;
        
        int id = menuItem.getItemId();
        if (id != -1) {
            int position = listOffset + id;
            AudioItem audioItem;
            int groupId = menuItem.getGroupId();
            switch (groupId) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtoneType(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtoneType(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtoneType(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares the long-pressed row rather than the playing track, using the same label
                // and fallback as the share action.
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem1 = playlist.getItem(position);
                            if (audioItem1 != null) {
                                String title = buildTrackLabel(audioItem1);
                                
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeId));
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
                // Remembers the row's item and opens the progress dialog. The loader itself is
                // started in onPrepareDialog.
                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            gettingTrackInfoItem = audioItem;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;
                // Groups 11 and 12 download a downloadable, non-live item, with autoplay on and
                // off respectively. With the cache service bound, the call goes to it, and its
                // last argument mirrors the AUTOPLAY extra of the intent path. Without it, a
                // DOWNLOAD intent starts the service.
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                String url = audioItem.getUri();
                                audioCacheService.download(url, false, true);
                            } else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                String fromUri = audioItem.getUri();
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", fromUri);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                String url = audioItem.getUri();
                                audioCacheService.download(url, false, false);
                            } else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                String fromUri = audioItem.getUri();
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", fromUri);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling works only through a bound cache service; without one, nothing
                // happens.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                // Pause and stop act only when the row is the service's current track in this
                // list; for any other row the choice is ignored.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                // Restart: the current track is sought to 0, and its saved progress is reset when
                // the cache service is bound. For any other row only the saved progress is reset.
                // The rows are redrawn only when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean handledStop = false;
                        boolean isCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            handledStop = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            handledStop = true;
                        }
                        if (handledStop) {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the row's cached copy, directly through the bound cache service or by
                // sending a DELETE intent otherwise.
                case 19:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                String url = audioItem.getUri();
                                audioCacheService.deleteCachedFile(url);
                            } else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                String fromUri = audioItem.getUri();
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", fromUri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // The stub is filled with the music controls layout. Passing NO_ID keeps the id from the
        // layout's root instead of replacing it. A failed inflation hides the stub.
        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(android.view.View.NO_ID);
            View v = musicControlsStub.inflate();
            if (v != null) {
                TextView titleView = (TextView)v.findViewById(R.id.track_title);
                if (titleView != null) {
                    // If the color string cannot be parsed, the title keeps the layout's color.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore parse error
                    }
                }
            } else {
                musicControlsStub.setVisibility(View.GONE);
            }
        }
        
        // The stop control is not wired here, although onClick can handle it.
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
        
        ImageButton previousButton = (ImageButton)findViewById(R.id.prev);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }

        View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }
        
        // Resolved only while unset, so the theme chosen for this instance is kept.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ThemeHelper.setupActionBar(ab, false, sBannerHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, ab, themeId);
        }

        ListView lv = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean showingInfo = false;
        
        // Restores the info dialog texts, the spinner and refresh flags, and the title text.
        // showingInfo becomes true when an information load was in progress at save time, and that
        // forces a reload below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
                showingInfo = true;
            }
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        pendingPlaybackSync = false;
        
        // A new load starts only when the manager is not already loading, for example after a
        // rotation. Expandable lists are loaded from the saved JSON, while fixed lists are built
        // from the arrays and shown at once.
        if (!Audio77177_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio77177_track_types, R.array.Audio77177_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || showingInfo ? 0 : 86400000L);
            } else {
                playlist = new PlaylistExpander(this)
                    .setFolder("Audio77177/playlist_510450_442089_77177")
                    .setTracks(this, R.array.Audio77177_track_files,
                        R.array.Audio77177_track_titles,
                        R.array.Audio77177_track_descriptions,
                        R.array.Audio77177_track_types)
                    .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setClassName(getClass().getName())
                    .build();
                refreshList(lv);
            }
        } else {
            // A fresh start computes the expandability again; a restored instance keeps the flags
            // it saved. The spinner is shown again if an expansion is still running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio77177_track_types, R.array.Audio77177_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio77177_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ServiceHelper.initialize(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Menu items are created only for valid playlist rows. Each gets the raw adapter position
        // as its id and a group id naming the action, which onContextItemSelected decodes.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        int position = listOffset + info.position;
        boolean enableContextMenus = playlist != null && playlist.isValidIndex(position);
        if (enableContextMenus) {
            AudioItem audioItem1 = playlist.getItem(position);
            if (audioItem1 != null) {
                String itemTitle = audioItem1.getTitle();
                menu.setHeaderTitle(itemTitle);
                // Track information is offered only when the row has an item. Its title becomes
                // the menu header, with a generic header otherwise.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
    
            // The ringtone entry needs telephony. setRingtoneType checks this again before acting.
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
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in a field so later preparations fill the same dialog.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new OkDialogListener(this))
                    .setOnCancelListener(new CancelDialogListener2(this))
                    .create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by TrackInfoCancelHandler.
                progressDialog.setOnCancelListener(new TrackInfoCancelHandler(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share intent is built when the menu is created, so it describes the track current at
        // that moment.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only for expandable lists. A spinner requested before the menu
        // existed is started now that the item can show it.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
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
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        gettingTrackInfoItem = null;
        
        loadingIndicator.stop();
        audioService = null;
        
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        int position2 = listOffset + position; 
        if (position2 >= 0) {
            playTrack(position2);
        }
        super.onListItemClick(lv, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) { 
        boolean handled = false;

        int id = menuItem.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
        } else if (id == R.id.refresh) {
            // The scroll position is saved first so the list can return to it after the expanded
            // playlist replaces the rows.
            savePlaybackPosition();
            expandPlaylist();
            handled = true;
        } else if (id == R.id.share) {
            Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlayOrder.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            // Scrolls only when the service plays this list and its current index is valid.
            // listOffset is subtracted to turn the playlist index into a list position.
            AudioService service = audioService;
            if (playlist != null && service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
                    && playlist.isValidIndex(playlist.getCurrentIndex())) {
                getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
        }
        
        if (!handled) {
            handled = ThemeHelper.onOptionsItemSelected(this, menuItem);
            if (!handled) {
                handled = super.onOptionsItemSelected(menuItem);
            } else {
                handled = true;
            }
        } else {
            handled = true;
        }
        
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving the scroll on each pause gives refreshList the position to restore when the list
        // is rebuilt.
        savePlaybackPosition();
        retainingConfig = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // Each of the five sections hides its heading, divider and text together when the field is
        // null or empty, and shows them with the text otherwise. A missing title shows a
        // placeholder instead.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                boolean hasTitle = trackInfoTitle != null && trackInfoTitle.length() > 0;
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (hasTitle) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (!(trackInfoArtist != null && trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (!(trackInfoAlbum != null && trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (!(trackInfoYear != null && trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (!(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (!(trackInfoDescription != null && trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted to the scroll view so it runs after the dialog
                            // has been laid out, when the content height is known.
                            scrollView.post(new ScrollToLyricsRunnable(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            // Picks the loader: live streams use StreamInfoTask on the URI, asset tracks use
            // MetadataLoadTask on an asset descriptor, and all others use RemoteInfoTask on the
            // URI. Each loader is stored in loadTask so it can be cancelled.
            if (gettingTrackInfoItem != null) {
                if (gettingTrackInfoItem.getTrackType().isLiveStream()) {
                    AudioItem audioItem = gettingTrackInfoItem;
                    gettingTrackInfoItem = audioItem;
                    StreamInfoTask task = new StreamInfoTask(new MetadataUpdateCallback(this, audioItem));
                    loadTask = task;
                    task.execute(new String[] { audioItem.getUri() });
                } else {
                    TrackInfoCallback17 cb = new TrackInfoCallback17(this, gettingTrackInfoItem);
                    AudioItem audioItem = gettingTrackInfoItem;
                    if (audioItem.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(cb);
                        loadTask = task;
                        try {
                            String relUrl = audioItem.getUri();
                            // The asset path is the folder and the URI joined by "/", for example
                            // folder "F" and URI "a.mp3" give "F/a.mp3". A null or empty folder
                            // leaves the URI alone.
                            String folder = playlist != null ? playlist.getFolder() : "Audio77177/playlist_510450_442089_77177";
                            String fullPath = (folder != null && !"".equals(folder)) ? (folder + "/" + relUrl) : relUrl;
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(fullPath) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoFallbackTask(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(cb);
                        loadTask = task;
                        task.execute(new String[] { audioItem.getUri() });
                    }
                }
            } else {
                // With no item recorded, for example when restored state held none, the error
                // runnable is posted to run after preparation.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable11(this));
                }
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before each showing, the radio items are checked from the stored modes. Any order other
        // than SEQUENTIAL checks the shuffle-on item.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                PlayOrder playlistMode = getPlaylistMode();
                int id = playlistMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem mi = submenu.findItem(id);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                RepeatMode playlistMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (playlistMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                MenuItem mi = submenu.findItem(id);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Only expandable lists react here. An EXPANDED status triggers another expansion, SAVED
        // reloads with the 24-hour limit, and any other status changes nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio77177_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is held until onResume applies it to the list view.
        listState = state.getParcelable("listState");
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The list's scroll state is saved, along with the item of a running info load, the info
        // dialog's scroll when it is shown, its texts, the spinner and refresh flags and the title
        // text. onCreate reads them back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY(); 
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        LifecycleHelper.onStart(this);
        
        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);

        // The audio service is bound with the START action unless a bind is already in place or
        // pending. The cache service is bound if the last attempt did not succeed or it has been
        // unbound.
        if (!serviceBound && !bindingPending) {
            bindingPending = true;
            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!serviceReady) {
            serviceReady = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered at most once per start: one for player state, text,
        // position, track and error broadcasts, one for ringtone results and one for playlist
        // manager results.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio77177AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio77177SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77177.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio77177PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // Runs before either service may have connected. With no service or another list playing,
        // the seek bar is simply disabled.
        refreshSeekBar();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Expandable lists are written out on every stop unless the manager is already saving.
        if (playlistExpandable && !Audio77177_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        // Both connections are unbound and the receivers unregistered, so no callback reaches a
        // stopped activity. The cached title and seek bar views are dropped, and onStart finds
        // them again.
        if (serviceBound || bindingPending) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindingPending = false;
        }
        if (serviceReady) {
            unbindService(cacheServiceConnection);
            serviceReady = false;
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

        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
