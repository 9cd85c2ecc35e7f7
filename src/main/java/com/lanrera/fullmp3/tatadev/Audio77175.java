/*
 * Runs a list screen for one playlist plus the music controls below it, and acts as a client of
 * the playback service (audioService) and the audio cache service (audioCacheService). onStart
 * binds both services and registers receivers for player, ringtone and playlist-manager
 * broadcasts; onStop saves an expandable playlist, cancels the cache pass, unbinds and
 * unregisters, so the two must stay paired. A non-expandable playlist is built at once in onCreate
 * from four string-array resources, while an expandable one is requested from the playlist manager
 * service and arrives later by broadcast. The field playlist is handed to the service by
 * playTrack, onClick and mergePlaylist, and isPlayingPlaylist compares the two lists to decide
 * whether prev, next and seeking act on the service or only on the local list. Shuffle and repeat
 * modes are stored as enum names in shared preferences and read back each time a menu, indicator
 * or new playlist needs them.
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
import android.text.format.DateUtils;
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
import android.widget.ListAdapter;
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
 * One onClick serves the play, pause, prev, next, shuffle and repeat controls that onCreate hooks
 * up, telling them apart by view id; the same handler also answers a view with the stop id.
 */
public class Audio77175 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The activity's own list of tracks. It stays null until onCreate builds it or the playlist
     * manager delivers one, so most paths check it before use; it may be the same object the
     * service plays or a separate list that only matches it.
     */
    Playlist playlist;
    
    /**
     * True when the track type and file arrays describe a playlist that the playlist manager must
     * expand. It chooses between asynchronous load, expand and save through the manager and
     * building the list in place, and it is saved in the bundle so a rotated activity keeps the
     * same choice.
     */
    private boolean playlistExpandable;
    /**
     * List scroll state carried from onRestoreInstanceState, or from onSaveInstanceState, to the
     * next onResume, which applies it once and clears it.
     */
    private Parcelable listState;
    /**
     * Set in onRetainNonConfigurationInstance when the activity is torn down for a configuration
     * change, and cleared again in onPause.
     */
    private boolean retainingConfig;
    private static boolean firstLaunch = true;
    /**
     * Added to an adapter row position to get a playlist index, and subtracted to go back from
     * index to row. At its default of 0, row 3 is playlist index 3.
     */
    private int listOffset;
    /**
     * When true, the next refreshList that finds both a playlist and a service may start track 0,
     * and then clears the flag. onCreate resets it to false.
     */
    boolean mustRestoreSelection;
    /**
     * The refresh action item, kept only while needsRefreshAction is true; its action view is
     * swapped for an indeterminate progress layout while the playlist expands.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps the refresh action. It is true for expandable playlists and
     * saved across rotation.
     */
    private boolean needsRefreshAction;
    /**
     * A spinner request made before the options menu existed. onCreateOptionsMenu replays it, and
     * it is saved in the bundle so a rotation during expansion still shows progress.
     */
    private boolean showingProgress;
    private Audio77175PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The cache sync pass started by resetCacheState. Starting a new one cancels the old one, so
     * at most one is tracked, and onStop cancels it.
     */
    private PlayerCacheSyncTask2 loadTask;
    PlaylistLoader pendingLoader;
    
    /**
     * Null until the playback service is bound and cleared in onDestroy, so it is checked before
     * each use.
     */
    AudioService audioService;
    /**
     * Passed to bindService and unbindService for the playback service; one instance is created in
     * the constructor and reused for every bind.
     */
    private ServiceConnection playerConnection;
    /**
     * serviceConnected and bindRequested together keep onStart and playTrack from binding twice,
     * and tell onStop whether unbindService is needed; bindRequested covers a bind whose
     * connection has not arrived yet.
     */
    boolean serviceConnected;
    private boolean bindRequested;
    /**
     * Whether the track info dialog is on screen. It is saved across rotation and decides in
     * onCreate whether a saved playlist may be reused.
     */
    boolean showingTrackInfo;
    
    // The seek bar that the user can move to change the current position.
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTime and then reused.
     */
    TextView currentTimeView;
    
    /**
     * Wraps a PlayerBlinkRunnable built in the constructor and is stopped in onDestroy.
     */
    ProgressTimer timeUpdater;
    
    /**
     * Cached lazily by setTrackTitle. playTrack and onStop set it back to null so the next
     * updateSeekBar re-reads the now-playing text from the service.
     */
    private TextView trackTitleView;
    
    /**
     * Holds the result of binding the cache service in onStart; true tells onStop that
     * cacheConnection must be unbound.
     */
    boolean playerReady;
    
    /**
     * The bound cache service or null. Context menu download and delete actions fall back to
     * starting the service with an intent when it is null, but cancelling a download needs it
     * bound.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection;
    
    /**
     * Released in onDestroy by clearing its drawables and dropping the reference.
     */
    private ImageView backgroundView;
    
    // The play and pause buttons.
    private ImageButton playButton;
    /**
     * Looked up lazily in onCreate or updatePlayPauseButtons, like playButton.
     */
    private ImageButton pauseButton;
    
    // Track info shown in the track info dialog.
    AudioItem trackInfoItem;
    /**
     * The trackInfo strings and scroll offset below are written to the bundle in
     * onSaveInstanceState and read back in onCreate, so the info dialog can be rebuilt with the
     * same text after a rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The dialog body inflated in onCreateDialog; onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll position.
     */
    View trackInfoView;
    /**
     * Scroll offset of the info dialog's scroll view, saved only while the dialog is showing and
     * restored in onCreate, with 0 when absent.
     */
    int trackInfoScrollY;
    
    // Task that loads track info.
    InfoTask pendingTask;
    
    // Current theme selection.
    int themeIndex = -1;
    
    // Text shown in the track title view.
    String statusText;
    
    // The type of player.
    private PlayerType playerType = PlayerType.STREAM;
    
    // Listen for intents from a service that is setting a ringtone.
    private Audio77175SetRingtoneReceiver setRingtoneReceiver;
    
    // Listen for intents from the audio service.
    private Audio77175AudioServiceReceiver audioServiceReceiver;
    
    // Used to show messages to user.
    private Toast statusToast = null;
    
    /**
     * Starts false and is shared with the blink runnable that the progress timer wraps.
     */
    boolean blinkVisible = false;
    
    // Which context menu options are offered.
    private boolean ringtoneEnabled = true;
    /**
     * These option flags all start true; ringtone, notification, alarm and share decide which
     * context menu entries are added and honored, while shareMenuEnabled keeps or removes the
     * share action in the options menu.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
    // Handler on the UI thread.
    private final Handler handler = new Handler();
    
    // Display rotation when the activity was created.
    private int lastRotation = -1;
    
    /**
     * Decides whether the action bar shows the home-as-up indicator.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    
    /**
     * Builds the service connections and runnables before any lifecycle call, so onStart can bind
     * with playerConnection and updateSeekBar can post progressRunnable. Each helper is given this
     * activity.
     */
    public Audio77175() {
        // Connection to the audio service.
        playerConnection = new PlayerServiceConnection10(this);
        // Connection to the audio cache service.
        cacheConnection  = new PlayerCacheServiceConnection(this);
        // Built here once; onDestroy stops it.
        timeUpdater = new ProgressTimer(new PlayerBlinkRunnable(this));
        // Posted to the seek bar while playing.
        progressRunnable = new PlayerProgressUpdater2(this);
    }
    
    /**
     * Build the "listening to" text for an item.
     * 
     * @param item the item to describe.
     */
    private String getNowPlayingText(final AudioItem item) {
        // Formats the title with whatever metadata is present. For example, title "T", name "N",
        // no album and artist "A" give "T (N, A)". Without a name, album "B" and artist "A" give
        // "T (B, A)". A null item yields an empty value, without the listening_to text.
        String value = "";
        
        // A null item skips everything and gives an empty result, as does an item with neither a
        // title nor a URI.
        if (item != null) {
            value = item.getTitle();
            // Only a non-empty title gets the parenthesized metadata; an empty or null title takes
            // the else branch, which uses the URI alone.
            if (value != null && value.length() > 0) {
                // Add the extra track info if it's available.
                final String name = item.getYear();
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                
                // Each field counts only when non-null and non-empty, so an empty album string is
                // treated as missing and adds no stray comma.
                final boolean haveMetadata = (
                    (name != null && name.length() > 0) ||
                    (album != null && album.length() > 0) ||
                    (artist != null && artist.length() > 0)
                );
                
                if (haveMetadata) {
                    value += " (";
                    if (name != null && name.length() > 0) {
                        value += name;
                        if (album != null && album.length() > 0) {
                            value += ", " + album;
                        }
                        if (artist != null && artist.length() > 0) {
                            value += ", " + artist;
                        }
                    } else {
                        if (album != null && album.length() > 0) {
                            value += album;
                            if (artist != null && artist.length() > 0) {
                                value += ", " + artist;
                            }
                        } else {
                            if (artist != null && artist.length() > 0) {
                                value += artist;
                            }
                        }
                    }
                    value += ")";
                }
                
                // When the item allows its URI to be shared, the URI is appended after a space,
                // e.g. "T (B, A)" becomes "T (B, A) " followed by the URI.
                if (item.isUriShared()) {
                    if (value.length() > 0) {
                        value += " ";
                    }
                    value += item.getUri();
                }
            } else {
                // Without a title, fall back to the item's location.
                String name = item.getUri();
                if (name != null && name.length() > 0) {
                    value = item.getUri();
                } else {
                    value = "";
                }
            }
        }

        // Wrapping happens only for a non-empty value, so callers can test for an empty string and
        // substitute their own fallback text.
        return value.length() > 0 ? getString(R.string.listening_to, value) : "";
    }
    
    /**
     * Set the selected audio as an alarm or notification sound, or as the 
     * default ringtone for the phone.
     * 
     * @param position the selected item.
     * @param which search criteria; must be RingtoneManager.TYPE_ALARM, 
     * RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_RINGTONE.
     */
    private void setItemAsSound(int position, final int which) {
        
        // Make sure we have external storage.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The checks run from cheapest and broadest to item-specific: storage, playlist, item,
            // live stream, voice support. getSoundTypeName throws for an unknown type, so which
            // must be one of the three RingtoneManager constants even on this early exit.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(which)), Toast.LENGTH_LONG).show();
            return;
        }
        
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        
        // An out-of-range position gives null here and ends in the could-not-get-item toast rather
        // than an exception.
        AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
        if (item != null) {
            
            // We can't set live streams as sound resources.
            if (item.getTrackType().isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(which)), Toast.LENGTH_LONG).show();
                return;
            }
            
            // A ringtone can't be set on a device without voice support.
            if (!isVoiceCapable() && which == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }
            
            // The work is handed to SetRingtoneService with the item, the playlist folder and the
            // type; the receiver registered in onStart listens for its RINGTONE_SET and ERROR
            // broadcasts.
            final Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", which);
            startService(intent);
        } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Ask the playlist manager to load the saved playlist.
     * 
     * @param maxAgeMillis the maximum age of the playlist.
     */
    private void requestPlaylistLoad(final long maxAgeMillis) {
        // The manager service does the loading from the JSON file; its PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED broadcast reaches the receiver registered in onStart. onCreate
        // passes 0 as the age while track info is being restored, and 24 hours otherwise.
        final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.action.LOAD", null, this, Audio77175_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77175_playlist.json");
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Show the contents of the playlist.
     */
    void refreshList(final ListView listView) {
        // Creates the adapter on the first call and afterwards only swaps the playlist into it,
        // then restores the saved scroll position and may start playback. A null list view makes
        // the whole call a no-op.
        if (listView != null) {

            final ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                setListAdapter(new PlaylistAdapter(
                    this,
                    playlist,
                    R.layout.audio_list_row_audio77175
                ));
            } else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            
            // See if we have a saved position in the list.
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // Position comes from getPreferences, the per-activity store that saveListPosition
            // writes, which is separate from PREFS_FILENAME. With nothing saved, row 0 is selected
            // at offset 0.
            if (prefs != null) {
                final int lastListIndex = prefs.getInt("listIndex", 0);
                final int lastListTop   = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(lastListIndex, lastListTop);
            }
            
            // See if we need to start playing a track.
            if (mustRestoreSelection && playlist != null && audioService != null) {
                // self is true when the service is already playing tracks from this same playlist.
                boolean self = playlist.matches(audioService.getPlaylist());
                // Track 0 starts only when the service is idle, or active on another playlist; if
                // it is already on this playlist the running playback is left alone.
                if (audioService.isIdle() || (audioService.isActive() && !self)) {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so the check runs only once per
                // request.
                mustRestoreSelection = false;
            }
        }
    }
    
    /**
     * Update the shuffle icon based on playlist mode.
     * 
     * @param mode the mode setting.
     */
    void updateShuffleIndicator(final PlayOrder mode) {
        
        // Any mode other than SHUFFLE shows the off icon. The view is looked up each call, so a
        // layout without the indicator simply skips the update.
        final ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            switch(mode) {
            case SEQUENTIAL:
                shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }
    
    /**
     * Set the shuffle mode in the service and activity and
     * optionally show a toast. The mode setting is saved.
     * 
     * @param mode
     * @param toast
     */
    private void setPlaylistMode(final PlayOrder mode, final String toast) {
        // Updates the local list first, then the service's list, then the indicator and
        // preferences, so the UI and the saved mode match what the lists hold.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            // Reshuffle.
            if (mode == PlayOrder.SHUFFLE) {
                // Switching to SHUFFLE reshuffles immediately rather than keeping an old shuffled
                // order.
                playlist.shuffle();
            }
        }
        
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        
        // Set the mode as well in the service's playlist.
        if (servicePlaylist != null) {
            // The service's list gets the same mode even when it is a different playlist from the
            // local one.
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // Reshuffles the service's list only when there is no local playlist or
                // hasSameOrder reports a difference, so a list already matching the fresh local
                // order is not shuffled a second time.
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(mode);
        
        // Save the mode.
        final SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        // Saved as the enum name in PREFS_FILENAME, which getPlaylistMode reads back with valueOf;
        // commit writes synchronously on the calling thread.
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }
    
    /**
     * Update the repeat mode icon based on repeat mode settings.
     * @param mode the mode setting.
     */
    void updateRepeatIndicator(final RepeatMode mode) {
        
        // OFF and any unlisted mode show the repeat-off icon; ONE_TRACK and ALL_TRACKS have their
        // own icons.
        final ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            switch(mode) {
            case OFF:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;  
            }
        }
    }
    
    /**
     * Set the repeat mode in the service and activity and
     * optionally show a toast. The mode setting is saved.
     * 
     * @param mode
     * @param toast
     */
    private void setRepeatMode(final RepeatMode mode, final String toast) {
        // Unlike shuffle, the repeat mode is set on the service itself and on the local list, not
        // on the service's playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        updateRepeatIndicator(mode);
        
        // Save the mode.
        final SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        // Stored under REPEAT_MODE as the enum name so getRepeatMode can read it back with
        // valueOf.
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }
    
    /**
     * If we've set toast text, show it on the screen.
     * 
     * @param text
     */
    private void showToast(final String text) {
        // One Toast is created lazily and reused, so a new message replaces the one on screen
        // instead of queueing behind it. Null or empty text shows nothing.
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }
    
    /**
     * Show either the play or the pause button.
     * 
     * @param playing
     */
    void updatePlayPauseButtons(final boolean playing) {
        // We must be playing from this playlist to show the pause button.
        final boolean switchToPause = playing && isPlayingPlaylist();
        
        // The buttons are looked up lazily because this may run before or after onCreate has
        // cached them. The pause button shows only when the service plays from this playlist;
        // playing another playlist still shows play.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (switchToPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (switchToPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * @param index the position in the list of the track 
     * to play.
     */
    void playTrack(final int index) {
        // The local pointer moves even if no service is bound, so the list can show the chosen row
        // while nothing plays.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
        // The item is read through the adapter that refreshList installs, so index must be a valid
        // adapter position.
        final AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            
            // The service is pointed at this playlist before the play intent is sent, so the index
            // in the intent refers to this list; auto-advance is switched off for the explicit
            // choice.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoAdvance(false);
            
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
            startService(intent);
            
            // Dropping the cached title view makes the next updateSeekBar set the title from the
            // service's new now-playing text.
            trackTitleView = null;
            
            // Without a connection it binds with the same intent instead of updating the seek bar
            // now; bindRequested keeps onStart from binding a second time.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Reset the seeker.
                updateSeekBar();
            }
        }
    }
    
    /**
     * Hand a new playlist to the service, carrying over the current track
     * position when the service is playing the same tracks.
     * 
     * @param newPlaylist the playlist to merge with the current playlist.
     */
    void mergePlaylist(final Playlist newPlaylist) {

        // Nothing happens without a bound service or a new list.
        if (audioService != null && newPlaylist != null) {
            final Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                // When the service's list equals the local list, the index search is skipped and
                // only the state is copied.
                if (!serviceList.isEqualTo(playlist)) {
                    boolean samePlaylists = false;
                    // If the service holds other tracks, it is playing another playlist, so the
                    // method returns and the new list is not handed over.
                    if (serviceList.matches(newPlaylist)) {
                        samePlaylists = true;
                    }
                    
                    if (!samePlaylists) {
                        return;
                    }
                    
                    // Find the location of the current item in the new playlist.
                    int listIndex = -1;
                    // Prefers the service list's own index when its item there is the one playing;
                    // otherwise it looks up the playing item in the new list with indexOf, then by
                    // URI. E.g. a service at index 4 playing its item 4 gives 4; if not, a current
                    // item found at position 7 of the new list gives 7.
                    final int index = serviceList.getCurrentIndex();
                    if (index != -1 && AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        listIndex = index;
                    } else {
                        final AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            listIndex = newPlaylist.indexOf(current);
                            if (listIndex == -1) {
                                listIndex = newPlaylist.indexOfUri(current.getUri());
                            }
                        }
                    }
                    
                    // Set the pointer accordingly.
                    if (newPlaylist.isValidIndex(listIndex)) {
                        // An index of -1 from every lookup fails isValidIndex, leaving the new
                        // list's pointer where it was.
                        newPlaylist.setCurrentIndex(listIndex);
                    }
                }
                
                // The service's playback state is copied onto the new list so rows show the same
                // state after the swap.
                newPlaylist.setState(audioService.getState());
            }
            
            // Update the service with either a new list or the same list.
            audioService.setPlaylist(newPlaylist);
            // Also reached when the service had no playlist, in which case the new list is handed
            // over as it is.
            audioService.refresh();
        }
    }

    /**
     * @return true if the cache service has a cached file for the given location.
     */
    boolean isTrackCached(final String uri) {
        // True only if the cache service is bound, the URI is non-empty and a file exists at the
        // path the service maps it to; an unbound service gives false rather than an error.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts a pass that brings the tracks' cache entries into line with connectivity and
     * playback, once either service connects or the cache service goes away. A pass still running
     * is cancelled.
     */
    void resetCacheState() {
        // Cancelling with true interrupts a running pass before the new one starts, so two passes
        // never write at the same time from here.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new PlayerCacheSyncTask2();
        // The activity is attached before execute so the task has it from its first step.
        loadTask.activity = this;
        loadTask.execute();
    }

    /**
     * Sync the seek bar, times and buttons with the service.
     */
    final void updateSeekBar() {
        
        // Looked up on every call because onStop sets seekBar to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The seek bar is enabled if we have a service running and
            // we're playing from this playlist.
            if (audioService == null || !isPlayingPlaylist()) {
                // Returning here also skips attaching the seek listener and updating the buttons,
                // so a disabled bar keeps whatever the buttons showed before.
                seekBar.setEnabled(false);
                return;
            }
            seekBar.setEnabled(true);
            
            if (audioService.hasCurrentTrack()) {
                // Max and progress use the service's getDuration and getPosition values directly,
                // and TimeFormatter turns the same values into the time labels.
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                
                int position;
                position = audioService.getPosition();
                // A position of -1 is shown as progress 0 and "0:00"; a duration of -1 likewise
                // shows "0:00" as the total.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                position = audioService.getDuration();
                if (position != -1) {
                    setTotalTime(TimeFormatter.format(position));
                } else {
                    setTotalTime("0:00");
                }
                
                // While playing, update the progress after a second.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                // With no current track the bar is reset to 0 but stays enabled.
                seekBar.setProgress(0);
            }

            // Handle the case when the user manually changes the position in the track.
            seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
            // A new listener is attached on each call, replacing the previous one; the buttons are
            // then synced with the service's playing flag.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * Set the value of the total amount of time in the track
     * being played in the seek bar.
     */
    private void setTotalTime(final String value) {
        // Looked up lazily on first use, then cached in totalTimeView.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(value);
        }
    }
    
    /**
     * @param type search criteria.
     * @return a human-readable name for the type of sound resource.
     */
    private String getSoundTypeName(final int type) {
        // Any other type throws IllegalArgumentException, so callers must pass
        // RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
        String name;
        switch (type) {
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }
    
    /**
     * Cached lazily by setTotalTime.
     */
    private TextView totalTimeView;
    /**
     * Set the value of the current amount of time in the track being played
     * in the seek bar.
     */
    void setCurrentTime(final String value) {
        // Looked up on first use; a missing view makes the call a no-op.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    /**
     * Set the text for the current track in the place where the title is usually displayed.
     */
    final void setTrackTitle(final String title) {
        // Save the value in case we need it back.
        statusText = title;
        
        // Get the view.
        if (trackTitleView == null) {
            // statusText is saved even when the view isn't found, and onSaveInstanceState stores
            // it so onCreate can put the same title back after rotation.
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        
        // Set the value in the view.
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Ask the playlist manager to expand the playlist.
     */
     final void expandPlaylist() {
        // Builds an empty expanding playlist with the saved modes, parks it as the manager's
        // current playlist, then asks the manager to expand it from the four track arrays and save
        // the result to the JSON file.
        final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77175_PlaylistManager.class);
        final PlaylistExpander expander = new PlaylistExpander(this);
        final Playlist expandingList = expander
            .setFolder("Audio77175/playlist_510450_442089_77175")
            .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setClassName(getClass().getName())
            .build();
        if (expandingList != null) {
            // The playlist reaches the manager through this static setter rather than the intent,
            // so it must be set before startService.
            Audio77175_PlaylistManager.setCurrentPlaylist(expandingList);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",        R.array.Audio77175_track_files);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",       R.array.Audio77175_track_titles);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77175_track_descriptions);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",  R.array.Audio77175_track_types);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",            "Audio77175_playlist.json");
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until hideProgressIndicator runs, for example in onStop.
            showProgressIndicator();
        } else {
            // If the builder returns null, the user is told and the existing list is redrawn
            // instead.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    /**
     * @return the current saved repeat mode.
     */
    final RepeatMode getRepeatMode() {
        // Reads REPEAT_MODE from PREFS_FILENAME, defaulting to OFF when nothing was saved; valueOf
        // needs the stored string to be an exact enum name, as setRepeatMode writes it.
        RepeatMode mode = null;
        final SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        // When no mode was read, the local playlist's mode is used, then the service's, then OFF.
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
     * @return the current saved shuffle mode.
     */
    final PlayOrder getPlaylistMode() {
        // Reads PLAYLIST_MODE from PREFS_FILENAME, defaulting to SEQUENTIAL; the stored value is
        // the enum name that setPlaylistMode writes.
        PlayOrder mode = null;
        final SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        // When no mode was read, the fallback order is local playlist, service, then SEQUENTIAL.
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
     * Save the current position.
     */
    private void saveListPosition() {
        
        // Records the first visible row and its pixel top so refreshList can restore the same
        // scroll. E.g. row 12 scrolled 30 px above the top saves listIndex 12 and listTop -30.
        final int lastListIndex = getListView().getFirstVisiblePosition();
        int lastListTop = 0;
        final View lastListView = getListView().getChildAt(0);
        // An empty list has no child, so the top offset stays 0.
        if (lastListView != null) {
            lastListTop = lastListView.getTop();
        }
        
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex",  lastListIndex);
                editor.putInt("listTop",    lastListTop);
                if (playlist != null) {
                    // Player state and current track go into the same per-activity store, written
                    // only when a playlist exists.
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * @return true if the service is playing from the Audio77175 playlist, 
     * false otherwise.
     */
    final boolean isPlayingPlaylist() {
        // True only when a service is bound, a local list exists and it matches the service's
        // list; prev, next, seeking and the pause button follow this test.
        final boolean self = (
            audioService != null && 
            playlist != null && 
            playlist.matches(audioService.getPlaylist())
        );
        
        return self;
    }
    
    /**
     * @return true if the current device supports voice calls.
     */
    private boolean isVoiceCapable() {
        // A missing telephony service counts as voice capable; only PHONE_TYPE_NONE returns false,
        // which hides the ringtone menu entry and blocks setting a ringtone.
        final TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * Create a share intent that describes what is playing.
     * @return the intent.
     */
    private Intent createShareIntent() {
        
        // Prefers the service's now-playing text when it has a track, skipping the no_track
        // placeholder; otherwise it describes the local current item with getNowPlayingText.
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            
            AudioItem item = audioService.getCurrentItem();
            // Shared URIs are appended after a space, matching getNowPlayingText's format.
            if (item != null && item.isUriShared()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                text = getNowPlayingText(playlist.getCurrentItem());
            }
        }
        
        // Fall back to the app name.
        if (text == null || text.length() == 0) {
            // The fallback uses the themed activity title, so the share text is never empty.
            text = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeIndex));
        }
        
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        
        return intent;
    }
    
    /**
     * Show a progress indicator in the refresh action, or remember to do so
     * once the options menu exists.
     */
    private void showProgressIndicator() {
        
        // Once the spinner is set, the pending flag is cleared; with no menu yet, the flag makes
        // onCreateOptionsMenu call back here.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showingProgress = false;
        } else {
            // Wait until onCreateOptionsMenu() has been called before starting.
            showingProgress = true;
        }
    }
    
    /**
     * Hide progress indicator
     */
     final void hideProgressIndicator() {
        // Clears the pending flag too, so a spinner requested before the menu existed is not shown
        // later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showingProgress = false;
    }

    /**
     * Created in the constructor and posted to the seek bar by updateSeekBar while the service
     * plays.
     */
    Runnable progressRunnable;
    
    /**
     * Like expandPlaylist, the list goes through the manager's static slot before the SAVE intent;
     * onStop calls this for expandable playlists unless the manager is saving or expanding.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.action.SAVE", null, this, Audio77175_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77175_playlist.json");
        Audio77175_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Shared preferences file for the shuffle and repeat modes; the list position and player state
     * use getPreferences instead.
     */
    static final String PREFS_FILENAME = "com.lanrera.fullmp3.tatadev.AudioActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the superclass handles it.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Handle clicking on the prev, play, pause, stop, next buttons.
     */
    @Override
    public void onClick(View view) {
        // A null view is ignored.
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Tell the service to play the current track of this playlist.
                    audioService.setPlaylist(playlist);
                    // The play button hands this playlist to the service and plays its current
                    // index, replacing whatever the service was playing; with no playlist it sends
                    // index 0.
                    audioService.refresh();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop go to the service even when it plays another playlist.
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),  null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, prev goes to the service; otherwise only
                // the local pointer moves and the rows are redrawn, without starting playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                } else {
                    playlist.moveToPrevious();
                    final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
            } else if (id == R.id.next) {
                // Same split as prev: the service advances when it plays this list, otherwise the
                // local pointer moves with a MANUAL reason.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                } else {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two modes, reading the current one from preferences,
                // and shows a toast naming the new state.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Iterate through repeat modes.
                final RepeatMode mode = getRepeatMode();
                // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
                // each.
                switch(mode) {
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
     * Handle context menu selections.
     * 
     * @param item the selected item.
     * @return true if the item is handled, false otherwise.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        
        // Starts true so each handled group only needs to break; the default branch and an id of
        // -1 ask the superclass instead.
        boolean handled = true;
        
        final int itemId = item.getItemId();
        // The item id carries the row position set in onCreateContextMenu, and listOffset turns it
        // back into a playlist index.
        if (itemId != -1) {
            
            // The item id holds the list position; add the list offset.
            int offset = itemId + listOffset;
            
            // The context menu group identifies the action.
            final int groupId = item.getGroupId();
            // The group id picks the action: 1 to 3 set a sound type, 4 shares, 6 shows track
            // info, 11 and 12 download, 13 cancels a download, 14 and 15 play, 16 pauses, 17
            // stops, 18 resets progress and 19 deletes the cached file.
            switch (groupId) {
            case 1:
                if (ringtoneEnabled) {
                    setItemAsSound(offset, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setItemAsSound(offset, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setItemAsSound(offset, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareEnabled) {
                    // Shares the chosen row rather than the current track, using the same text
                    // format as the now-playing title.
                    Intent intent = null;
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offset);
                        if (audioItem != null) {
                            String text = getNowPlayingText(audioItem);
                            // Fall back to the app name.
                            if (text == null || text.length() == 0) {
                                text = getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeIndex));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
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
            case 6:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(offset);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        
                        // Get the track info for the selected track and create a dialog to display it.
                        trackInfoItem = audioItem;
                        // onPrepareDialog reads trackInfoItem to start the load, so it must be set
                        // before showDialog.
                        showDialog(DIALOG_GET_TRACK_INFO);
                    }
                }
                break;
                    
            case 11:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(offset);
                    // Downloads only downloadable, non-live items; with the cache service bound
                    // the call is direct, otherwise an intent starts the service with the URI and
                    // the autoplay flag.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            // The third argument mirrors the AUTOPLAY extra of the fallback
                            // intent: true here, false in group 12.
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(offset);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
                
            case 13:
                // Stop download.
                if (playlist != null) {
                    // Cancelling needs the bound cache service; there is no intent fallback as
                    // there is for download and delete.
                    if (audioCacheService != null) {
                        final AudioItem audioItem = playlist.getItem(offset);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                }
                break;
                
            case 14:
                // Groups 14 and 15 both start the chosen row through playTrack.
                playTrack(offset);
                break;
           
            case 15:
                playTrack(offset);
                break;
                
            case 16:
                // Pause player only if it's playing the selected item.
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
                    // Pausing is skipped unless the service plays this playlist and the chosen row
                    // is its current track, so pausing another row does nothing.
                    audioService.refresh();
                    audioService.setAutoAdvance(false);
                    startService(new Intent(audioService.getPauseAction(),  null, this, audioService.getClass()));
                }
                break;
                
            case 17:
                // Stop player only if it's playing the selected item.
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
                    // Same guard as pause: only the row that is playing from this playlist can be
                    // stopped.
                    audioService.refresh();
                    audioService.setAutoAdvance(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                break;
                
            case 18:
                // Reset to beginning.
                if (audioService == null || playlist == null) {
                    // Both a service and a playlist are needed before any reset.
                    break;
                }
                
                // A row is rewound in the player only if it is the current track; in both branches
                // the cache's saved progress for its URI is set to 0. itemReset records whether
                // anything changed, so rows are redrawn only then.
                boolean itemReset = false;
                if (playlist.matches(audioService.getPlaylist())  && playlist.isCurrentIndex(offset)) {
                        audioService.refresh();
                        audioService.setAutoAdvance(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(offset), 0);
                        }
                        itemReset = true;
                } else {
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(offset), 0);
                        itemReset = true;
                    }
                }
                
                // Refresh the list rows.
                if (itemReset) {
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                
                break;

            case 19:
                // Delete the cached file.
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(offset);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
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
     * Ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills or starts it
     * every time it is shown.
     */
    private static final int DIALOG_ABOUT          = 0;
    private static final int DIALOG_TRACK_INFO     = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Builds the views, restores saved state, then either starts an asynchronous playlist load or
     * builds the playlist in place; services are bound later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // Activate the music controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub may be absent in some layouts, in which case the controls are simply not shown.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id, so lookups such as R.id.play still find
            // the controls.
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView titleView = (TextView) view.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // The parse is wrapped so a color string it rejects leaves the title at
                        // its default color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch(IllegalArgumentException e) {
                    }
                }
            }
        }
        
        // Hook up the player buttons.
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
        
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        
        final View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        
        // Use the themes.
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }
        
        // Configure the action bar.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Whether the home-as-up indicator shows is decided by the shared homeUpHelper for the
            // list screen.
            ThemeHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        final ListView listView = getListView();
        // A long press on a row opens onCreateContextMenu.
        registerForContextMenu(listView);
        
        final View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // Semi-transparent dark grey.
            frostingView.setBackgroundColor(0x7f333333);
        }
        
        // Becomes true when a track-info load was in progress before the activity was recreated.
        boolean loadingTrackInfo = false;
        
        // Inspect the saved state as needed.
        if (savedInstanceState != null) {
            
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem    = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved trackInfoItem means a track-info load was under way, which later makes the
            // playlist load accept no saved file age.
            loadingTrackInfo = (trackInfoItem != null);
            
            trackInfoTitle       = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum       = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist      = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear        = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast   = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            showingProgress  = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        mustRestoreSelection = false;
        // When the manager is neither loading nor expanding, this activity picks the source:
        // expandable playlists are requested from the manager, and others are built now from the
        // four arrays and shown at once.
        if (!Audio77175_PlaylistManager.isLoadingOrExpanding(this)) {
            
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio77175_track_types, R.array.Audio77175_track_files);

            if (playlistExpandable) {
                needsRefreshAction = true;
                // Accept a saved playlist up to a day old unless track info is being restored.
                final long maxAge = ((!showingTrackInfo && !loadingTrackInfo) ? 24 * DateUtils.HOUR_IN_MILLIS : 0);
                // The age is 24 hours, 24 * 3,600,000 = 86,400,000 ms, or 0 while track info is
                // shown or loading.
                requestPlaylistLoad(maxAge);
            } else {
                playlist = new PlaylistExpander(this)
                    .setFolder("Audio77175/playlist_510450_442089_77175")
                    .setTracks(
                        this, 
                        R.array.Audio77175_track_files,
                        R.array.Audio77175_track_titles,
                        R.array.Audio77175_track_descriptions,
                        R.array.Audio77175_track_types
                    ).setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setClassName(getClass().getName())
                    .build();
                refreshList(listView);
            }
        } else {
            // With the manager busy, the result will come by broadcast; a fresh start recomputes
            // expandability, a restored one keeps its saved flags, and a running expansion shows
            // the spinner again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio77175_track_types, R.array.Audio77175_track_files);
                needsRefreshAction = playlistExpandable;
            }
            if (Audio77175_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        
        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // The helper is given the content layout along with the activity.
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        ServiceHelper.initialize(this);
        
        // Remember the current rotation.
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Only the rotation is recorded here, for later comparison.
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
    
    /**
     * Show options only if the menu item is a single track.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Items are added only for a valid playlist index; any other row gets no entries from
        // here.
        super.onCreateContextMenu(menu, view, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu item ids store the raw row position, not the playlist index, and
        // onContextItemSelected adds listOffset back; the group id chooses the action.
        final int listLocationIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(listLocationIndex)) {
            final AudioItem audioItem = playlist.getItem(listLocationIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The track info entry needs a real item; without one the header falls back to a
                // generic title.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // The ringtone entry also needs voice support, matching the check setItemAsSound
            // makes.
            if (ringtoneEnabled && isVoiceCapable()) {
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
     * Create the dialogs. See onPrepareDialog().
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        
        // Dialogs are built once and then reused; the changing content goes into onPrepareDialog.
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
            
        case DIALOG_TRACK_INFO:
            // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its text
            // views and scroll view.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new PlayerClickDismissListener(this))
                .setOnCancelListener(new PlayerLoadCancelListener(this))
                .create();
            break;
            
        case DIALOG_GET_TRACK_INFO:
            {
                // Indeterminate progress shown while the info task runs; cancelling it goes
                // through a listener that holds this activity.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new PlayerCancelTaskListener(this));
            }
            break;
            
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }
    /**
     * Set up the options menu with items related to the player.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        
        // Builds the player menu first, then the default menu, so the player items come first.
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
            // The share provider gets an intent built now, so it describes what was playing when
            // the menu was created; its choices are kept in share_history.xml.
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }            
        } else {
            menu.removeItem(R.id.share);
        }
        
        // Add the default options menu.
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // Keep the refresh action only when needed; start a pending progress indicator.
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Replays a spinner requested before the menu existed.
            if (showingProgress) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the running info task and drops references after the superclass finishes.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        // Cancel the info task and drop references.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        trackInfoItem = null;
        // The timer is stopped here, not in onStop.
        timeUpdater.stop();
        audioService = null;
        
        if (backgroundView != null) {
            // Clearing both drawables lets their images be released along with the activity.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        
        // Row 0 with offset 0 plays playlist index 0; a negative sum is ignored.
        final int listLocationIndex = position + listOffset;
        if (listLocationIndex >= 0) {
            playTrack(listLocationIndex);
        }
        
        super.onListItemClick(listView, view, position, id);
    }
    
    /**
     * Items handled here return true; the rest go to ThemeHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        
        boolean handledItem = false;

        final int itemId = item.getItemId();
        switch (itemId) {
        case R.id.refresh:
            // Saves the scroll position first so the re-expanded list can return to it.
            saveListPosition();
            expandPlaylist();
            handledItem = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handledItem = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handledItem = true;
            break;
        case R.id.shuffle_mode_on:
            // The shuffle items leave handledItem false, so after switching mode the item also
            // reaches ThemeHelper and, if it declines, the superclass.
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.goto_current_track:
            // Jumps only when the service plays a valid current track of this playlist, converting
            // the index back to a row by subtracting listOffset.
            if (playlist != null && audioService != null && audioService.hasCurrentTrack()
                    && playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(playlist.getCurrentIndex())) {
                getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                handledItem = true;
                break;
            }
            // Reached when any condition fails, e.g. the service playing another list.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handledItem = true;
            break;
        case R.id.repeat_mode_off:
            // Repeat choices need a playlist; without one they fall through unhandled.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handledItem = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handledItem = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handledItem = true;
            }
            break;
        }
        
        if (handledItem || ThemeHelper.onOptionsItemSelected(this, item)) {
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause so refreshList can restore it after a reload.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills the info dialog from the trackInfo strings, or starts the background load for the
     * progress dialog, each time one is shown.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_TRACK_INFO) {
            // Each section shows its heading, line and text only when its value is non-empty, so a
            // track with just a title shows a single section; the title itself falls back to a
            // fixed string.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = null;

                // Turn visibility on or off as needed for each text section.
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                final View albumLineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                final View yearLineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue, so it runs after this method
                            // returns and the view has been laid out.
                            scrollView.post(new PlayerScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Picks a loader by track type: live streams use StreamInfoTask on the URL, assets
            // open a descriptor for MetadataLoadTask, and other tracks use RemoteInfoTask. Each
            // task is kept in pendingTask so onDestroy can cancel it.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                final String trackUrl = item.getUri();
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    final Audio77175MetadataCallback callback = new Audio77175MetadataCallback(this, item);
                    final StreamInfoTask task = new StreamInfoTask(callback);
                    pendingTask = task;
                    task.execute(new String[] { trackUrl });
                } else {
                    trackInfoItem = item;

                    // Decide whether it's a bundled asset or a remote file.
                    final PlayerInfoCallback callback = new PlayerInfoCallback(this, item);
                    if (item.isAsset()) {
                        final MetadataLoadTask task = new MetadataLoadTask(callback);
                        pendingTask = task;
                        try {
                            final String fileUrl = trackUrl;
                            // The asset path is the folder and file joined by "/"; folder "a" and
                            // file "t.mp3" give "a/t.mp3". A null or empty folder uses the file
                            // alone. While the playlist is still loading, the folder it is built
                            // with is used.
                            String assetFolder = (playlist != null) ? playlist.getFolder() : "Audio77175/playlist_510450_442089_77175";
                            String assetUrl;
                            // The asset path is the folder and file joined by "/"; folder "a" and
                            // file "t.mp3" give "a/t.mp3", and a null or empty folder uses the
                            // file alone. While the playlist is still loading, the folder it is
                            // built with is used.
                            if (assetFolder == null || "".equals(assetFolder)) {
                                assetUrl = fileUrl;
                            } else {
                                assetUrl = assetFolder + "/" + fileUrl;
                            }

                            // openFd throws IOException for a missing asset and also for a
                            // compressed one; the catch clears the pending state and posts
                            // PlayerInfoRunnable with the item.
                            final AssetFileDescriptor file = getAssets().openFd(assetUrl);
                            task.execute(new AssetFileDescriptor[] { file });
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new PlayerInfoRunnable(this, item));
                            }
                        }
                    } else {
                        final RemoteInfoTask task = new RemoteInfoTask(callback);
                        pendingTask = task;
                        task.execute(new String[] { trackUrl });
                    }
                }
            } else {
                // With no item to describe, an error runnable is posted instead of starting a
                // task.
                if (handler != null) {
                    handler.post(new PlayerTrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Check the menu items that match the current modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // Checks the submenu entries matching the saved modes each time the menu opens, so changes
        // made with the on-screen indicators show up.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                PlayOrder mode = getPlaylistMode();
                // Any mode other than SEQUENTIAL checks the shuffle-on entry.
                int shuffleItemId = (mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                shuffleItem = shuffleMenu.findItem(shuffleItemId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode mode = getRepeatMode();
                int repeatItemId = R.id.repeat_mode_off;
                // OFF and any unlisted mode check the repeat-off entry.
                switch(mode) {
                case OFF:
                    repeatItemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    repeatItemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatItemId = R.id.repeat_mode_all;
                    break;
                default:
                    repeatItemId = R.id.repeat_mode_off;
                    break;
                }
                repeatItem = repeatMenu.findItem(repeatItemId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Only for expandable playlists: an EXPANDED status expands again, a SAVED status reloads
        // the file accepting one up to 24 hours old, and other statuses do nothing.
        if (playlistExpandable) {
            
            LifecycleHelper.onRestart();

            PlaylistStatus status = Audio77175_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {    
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24 * DateUtils.HOUR_IN_MILLIS);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume because the list may not have its adapter yet at this point.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so a later resume does not jump the list back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }
    
    /**
     * Remember that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns the superclass value; the flag is the only effect.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Storing the state in the field as well means the next onResume reapplies it even when
        // the activity was not recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save the item whose info is being loaded.
        if (trackInfoItem != null) {
            // A non-null trackInfoItem tells onCreate that an info load was in progress.
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        
        // If the dialog was showing, record its scroll position.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog is showing; otherwise the key is left
        // out and onCreate defaults to 0.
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

        // The spinner request, refresh action and expandability flags survive rotation so onCreate
        // need not ask the manager again.
        outState.putBoolean("StartProgressWhenActionReady", showingProgress);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }
    
    /**
     * Bind to the service and register the receivers.
     */
    @Override
    protected void onStart() {
        
        // Binds both services and registers the receivers; onStop undoes each step.
        super.onStart();
        LifecycleHelper.onStart(this);

        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
        
        playerType = PodcastPreferences.getPlayerType(this);
        
        // bindRequested guards against binding again while an earlier bind is still pending.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!playerReady) {
            // The return value of bindService marks whether onStop must unbind the cache
            // connection.
            playerReady = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Broadcast events when the audio state changes.
        if (audioServiceReceiver == null) {
            // Each receiver is registered only when its field is null, so a second onStart without
            // onStop does not register it twice.
            final IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio77175AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Broadcasts from the ringtone service.
        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio77175SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        // Broadcasts from the playlist manager.
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77175.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio77175PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Syncs the controls at once; with the service not yet bound, this only disables the seek
        // bar.
        updateSeekBar();
    }

    /**
     * Save the playlist if needed, unbind from the service and unregister the receivers.
     */
    @Override
    protected void onStop() {
        // The playlist is saved unless the manager is busy. unbindService is called only when
        // connected or binding, because unbinding a connection that is not bound throws
        // IllegalArgumentException.
        super.onStop();
        
        // The playlist is saved unless the manager is busy. unbindService is called only when
        // connected or binding, because unbinding a connection that is not bound throws
        // IllegalArgumentException.
        if (playlistExpandable && !Audio77175_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Both flags are reset so the next onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(playerConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (playerReady) {
            unbindService(cacheConnection);
            playerReady = false;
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
        
        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        
        // Clears the spinner and any pending request, since the menu may be rebuilt before the
        // next start.
        hideProgressIndicator();
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
}
