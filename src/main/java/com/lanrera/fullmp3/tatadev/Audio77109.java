/*
 * Runs a list screen for one bundled playlist and drives its playback through a bound
 * AudioService, with a bound AudioCacheService for downloads and an Audio77109_PlaylistManager
 * service that loads, expands and saves the playlist as a JSON file. onStart binds both services
 * and registers three broadcast receivers, and onStop saves the playlist, unbinds and unregisters
 * them again, so the service fields are checked for null before they are used. The playlist is
 * either built directly from resource arrays in onCreate or requested from the manager, whose
 * broadcasts are filtered for the playlist receiver; refreshList then attaches it to the list
 * adapter. Shuffle and repeat modes live in a shared preferences file, the list scroll position in
 * the activity's own preferences, and dialog and status state in the saved instance bundle.
 * Context-menu group 6 opens dialog 3, which starts a track information fetch, and dialog 2 shows
 * the trackInfo fields.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.AlertDialog;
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

public class Audio77109 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by every instance; onCreate asks it whether the action bar shows home as up for the
     * "list" screen.
     */
    private static HomeUpHelper themeHelper = new HomeUpHelper();
    private static boolean enabledFlag = true;
    /**
     * Created with the activity, so the runnables that onPrepareDialog posts through it run on the
     * main thread after the current dialog callback has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Vertical scroll of the track info dialog, saved as TrackInfoScrollY; refreshTrackInfo sets
     * it to 0 and onSaveInstanceState reads it from the live scroll view only while that dialog
     * shows.
     */
    int trackInfoScrollY;
    /**
     * Track information shown by dialog 2: an empty or null title shows the track_has_no_title
     * text, and each other empty or null field hides its heading, line and text there. All six are
     * saved and restored under TrackInfo keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while dialog 2 should show the trackInfo fields; onPrepareDialog fills the dialog only
     * when it is set, and onCreate then asks the saved playlist load for a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Item whose information is being fetched: set by context-menu group 6 before dialog 3 opens,
     * saved as GettingTrackInfo, and cleared by prepareTrackInfo, by a failed asset open and by
     * onDestroy.
     */
    AudioItem pendingItem;
    /**
     * When set, the next refreshList that has both a playlist and a service may start track 0, and
     * it is cleared there in every case; onCreate starts it false.
     */
    boolean pendingSync;
    /**
     * Looked up lazily; onStop drops the cached bar so it is found again after a restart, and
     * updateSeekBar re-finds it on each call.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Last text given to setTrackTitle, saved as StatusText so onCreate can put the title back
     * after recreation.
     */
    String statusText;
    Playlist playlist;
    PlaylistLoader loadingTask;
    /**
     * -1 until onCreate resolves the theme through ThemeHelper.getThemeId; the same index styles
     * the action bar in onStart and supplies the fallback share title.
     */
    int themeIndex = -1;
    /**
     * Bound playback service; onDestroy clears it, and every control path here checks it for null
     * first.
     */
    AudioService audioService;
    /**
     * Holds the result of binding AudioCacheService in onStart, so onStop unbinds only a bind that
     * succeeded and a failed bind is tried again on the next start.
     */
    boolean serviceActive;
    /**
     * When present, context-menu download, cancel, progress reset and delete calls go to it
     * directly; without it download and delete fall back to intents and cancel and reset are
     * skipped.
     */
    AudioCacheService cacheService;
    /**
     * Fetch started by onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    InfoTask infoTask;
    /**
     * Built in the constructor around BlinkRunnable38; blinkCurrentTime starts it, while
     * showCurrentTime and onDestroy stop it.
     */
    ProgressTimer progressTimer;
    /**
     * Posted by updateSeekBar one second ahead while the service is playing.
     */
    Runnable seekUpdater;
    boolean blinkVisible = false;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * A spinner request made before the refresh menu item existed; onCreateOptionsMenu replays it
     * once the item is found, and it survives recreation as StartProgressWhenActionReady.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; it follows playlistExpandable in onCreate
     * and is saved as NeedRefreshAction.
     */
    private boolean needRefreshAction;
    /**
     * Added to a list position to get a playlist index and subtracted for the way back, e.g.
     * position 3 with offset 2 is playlist index 5.
     */
    private int listOffset;
    /**
     * List view state written in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    private View trackInfoView;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Each of the three receivers is registered in onStart only while its field is null and is
     * unregistered and nulled in onStop, so it is registered once per started period.
     */
    private Audio77109PlaylistManagerReceiver playlistReceiver;
    private MenuItem refreshItem;
    private Audio77109AudioServiceReceiver audioReceiver;
    private Audio77109SetRingtoneReceiver ringtoneReceiver;
    /**
     * One toast reused by showToast.
     */
    private Toast toast = null;
    /**
     * Cache pass started by clearCacheState; onStop and the next clearCacheState cancel it.
     */
    private PlaylistCacheTaskV2 audioTask;
    /**
     * Result of Playlist.isExpandable over the track types and files; it decides whether onCreate
     * goes through the manager, whether onStop saves and whether onRestart reloads, and it is
     * saved as PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private TextView timeTotalView;
    private ImageView frostingView;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    /**
     * serviceBound marks the audio connection as up and bindRequested marks a bindService call not
     * yet undone; onStart and playTrack bind only when neither is set, and onStop unbinds when
     * either is.
     */
    boolean serviceBound = false;
    boolean bindRequested = false;
    /**
     * Feature switches: each of the first four gates both its context-menu entry and its handler,
     * and shareMenuEnabled decides whether the options menu keeps its share provider.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * The same connection instances are passed to bindService and later to unbindService, which
     * Android needs to match the binding it undoes.
     */
    private ServiceConnection audioConnection = new ServiceConnectionV2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection61(this);

    /**
     * Both runnables take this activity, so they are built here with it.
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
    private String describeItem(AudioItem audioItem) {
        String title;
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Without an artist the album leads, e.g. title "T", album "B" and year "Y" give
                // "T (B, Y)"; a year alone gives "T (Y)"; with none of the three no brackets are
                // added.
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
                if (audioItem.isUriShared()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + audioItem.getUri();
                }
            } else {
                // No title: the uri alone is used, and when it is empty too the result stays ""
                // and skips the listening_to format.
                String location = audioItem.getUri();
                title = "";
                if (location != null && location.length() > 0) {
                    title = audioItem.getUri();
                }
            }
        } else {
            title = "";
        }
        return title.length() > 0 ? getString(com.lanrera.fullmp3.tatadev.R.string.listening_to, title) : "";
    }

    /**
     * index is a playlist index; ringtoneType is the sound type as named by getTypeName: RingtoneManager.TYPE_RINGTONE
     * ringtone, TYPE_NOTIFICATION notification, TYPE_ALARM alarm. The work itself is done by SetRingtoneService, and
     * every refusal ends in a long toast.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        // Environment.getExternalStorageState returns "mounted" for mounted, writable storage; any
        // other state is refused with the sound type named in the toast.
        if ("mounted".equals(Environment.getExternalStorageState()))
            if (playlist != null) {
                AudioItem audioItem = null;
                // An index outside the playlist leaves audioItem null and ends in the
                // could-not-get-item toast.
                if (playlist.isValidIndex(index))
                    audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    // Live streams have no file to use as a sound, so they are refused for every
                    // type.
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(com.lanrera.fullmp3.tatadev.R.string.unable_to_set_live_stream,
                                getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        // Without telephony only the ringtone type is refused, so a device
                        // reporting PHONE_TYPE_NONE can still set a notification or alarm sound.
                        // The item, folder and type travel as extras, and ringtoneReceiver listens
                        // for the RINGTONE_SET and ERROR broadcasts.
                        Intent intent = new Intent(this, com.lanrera.fullmp3.tatadev.SetRingtoneService.class);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        else
            Toast.makeText(this, getString(com.lanrera.fullmp3.tatadev.R.string.unable_to_set_no_external_storage,
                    getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the manager to load the saved playlist file. maxAgeMillis is the maximum age in
     * milliseconds. The reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter falls
     * back to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Uses the same file name as savePlaylist and expandPlaylist, so a load reads what the
        // last save or saving expand wrote.
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.action.LOAD", null, this, com.lanrera.fullmp3.tatadev.Audio77109_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77109_playlist.json");
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Does nothing when listView is null. Creates the adapter on first use and afterwards only
     * swaps its playlist, then restores the position stored by saveListPosition.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter with the row layout; later calls keep the adapter
            // and its row views and only swap the playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, com.lanrera.fullmp3.tatadev.R.layout.audio_list_row_audio77109));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }
            // Reads the private preferences written by saveListPosition; both keys default to 0,
            // the top of the list.
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null) {
                int listIndex = sharedPreferences.getInt("listIndex", 0);
                int listTop = sharedPreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Example: a service that is idle, or active on another playlist, starts this playlist
            // at track 0; a service already active on this playlist is left alone.
            if (pendingSync && playlist != null && audioService != null) {
                boolean playlistMatches = playlist.matches(audioService.getPlaylist());
                // Parsed as isIdle() || (isActive() && !playlistMatches).
                if (audioService.isIdle() || audioService.isActive() && !playlistMatches) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Only SHUFFLE shows the lit icon; SEQUENTIAL and any other order show it off. Nothing happens
     * when the layout has no shuffle indicator.
     */
    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView imageView = (ImageView) findViewById(com.lanrera.fullmp3.tatadev.R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to both the activity's playlist and the service's playlist, stores it
     * under PLAYLIST_MODE and toasts message when it is non-empty.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message) {
        // Switching to SHUFFLE reshuffles; switching back to SEQUENTIAL only sets the order and
        // leaves the items where they are.
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            // A service playlist for which hasSameOrder reports the same order as the activity's
            // is not shuffled a second time, so the two keep one order.
            if (playOrder == PlayOrder.SHUFFLE
                    && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        // Written with commit, so getPlaylistMode and onPrepareOptionsMenu read the new value at
        // once.
        SharedPreferences sharedPreferences =
                getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each pick their icon; any other value shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(com.lanrera.fullmp3.tatadev.R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(com.lanrera.fullmp3.tatadev.R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and the playlist when present, updates the icon and stores
     * the name under REPEAT_MODE for getRepeatMode; the options menu passes a null message, so it
     * stays silent.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        SharedPreferences sharedPreferences =
                getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * One toast is created with empty text and reused, so a new message replaces the text of the
     * toast already on screen instead of queueing another; null or empty messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows pause only when playing is true and the service holds this playlist; otherwise shows
     * play. Visibility 8 is GONE and 0 is VISIBLE.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = false;
        if (playing && isPlayingThisPlaylist())
            showPause = true;
        // Both buttons are looked up once and cached in their fields.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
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
        // The previous pass is cancelled with cancel(true) before a new task replaces it, so at
        // most one task is referenced here.
        if (audio.audioTask != null) {
            audio.audioTask.cancel(true);
        }
        audio.audioTask = new PlaylistCacheTaskV2();
        // The task reaches the activity through its audio field, which is set before execute.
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
     * index is a playlist index and is also used as an adapter position, so the list adapter must
     * already be set. The index is stored even when playback cannot start.
     */
    void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            // The service is handed this playlist and auto advance is turned off before the play
            // intent carries TRACK_INDEX.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoAdvance(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar refill the title from
            // the service's now-playing text.
            trackTitleView = null;
            // The first play while unbound also binds with the same intent, and bindRequested
            // keeps onStart from binding again; when already bound the seek bar is refreshed at
            // once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the track that is currently playing.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // A service with no playlist of its own gets the new one as is, with no index or state
            // copied.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // A service playlist that isEqualTo the activity's needs no index search; only its
                // state is copied below.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service playing an unrelated playlist is left alone and the new playlist
                    // is not handed over.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Example: the service's current index 4 still holds its current item, so the
                    // new playlist gets index 4; if index 4 is stale or -1, the item is looked up
                    // in the new playlist, say at 6, by item and then by uri, and -1 when it is
                    // absent.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(item.getUri());
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or outside the new playlist leaves its current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The new playlist takes the service's playback state before it replaces the
                // service's playlist.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    private void setTimeTotal(String text) {
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(com.lanrera.fullmp3.tatadev.R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(text);
    }

    /**
     * Only RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are accepted; any other type throws IllegalArgumentException.
     */
    private String getTypeName(int ringtoneType) {
        String name = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(com.lanrera.fullmp3.tatadev.R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(com.lanrera.fullmp3.tatadev.R.string.alarm_sound);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                name = getString(com.lanrera.fullmp3.tatadev.R.string.ringtone);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    void setTimeCurrent(String text) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(com.lanrera.fullmp3.tatadev.R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    /**
     * statusText is recorded before the view lookup, so the text survives recreation even when the
     * title view is not found.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(com.lanrera.fullmp3.tatadev.R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Asks the manager to expand the track resource arrays into a playlist and save it under the
     * JSON file name. The expander builds a playlist carrying the folder, background defaults,
     * stored modes and class name, which is handed over through setCurrentPlaylist, while the
     * track arrays travel as resource ids; the refresh spinner starts right after the intent is
     * sent.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), com.lanrera.fullmp3.tatadev.Audio77109_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist newPlaylist = expander.setFolder("Audio77109/playlist_510450_442089_77109").setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
        if (newPlaylist != null) {
            Audio77109_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                    com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_files);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                    com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_titles);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_descriptions);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_types);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77109_playlist.json");
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshing();
        } else {
            // If the expander builds nothing, the list is redrawn with the playlist already held,
            // which may be null.
            Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The stored name wins and defaults to OFF; the playlist, service and OFF fallbacks apply only
     * when getSharedPreferences returns null. A stored name that is not a RepeatMode constant
     * makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences =
                getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null)
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (repeatMode == null)
            if (playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        return repeatMode;
    }

    /**
     * Same rule as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL; an unknown stored
     * name makes valueOf throw IllegalArgumentException.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences sharedPreferences =
                getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null)
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        if (playOrder == null)
            if (playlist != null)
                playOrder = playlist.getPlayOrder();
            else if (audioService != null)
                playOrder = audioService.getPlayOrder();
            else
                playOrder = PlayOrder.SEQUENTIAL;
        return playOrder;
    }

    /**
     * Records the first visible row and its top pixel offset for refreshList's
     * setSelectionFromTop, e.g. row 12 scrolled 30 pixels up stores listIndex 12 and listTop -30;
     * with no visible child the offset is 0. Player state and current index are stored too when a
     * playlist exists.
     */
    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = 0;
        if (firstChild != null)
            top = firstChild.getTop();
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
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
     * False when either side is missing; otherwise Playlist.matches decides. It gates the pause
     * button, the seek bar and whether prev and next go to the service.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playingThisPlaylist = false;
        if (audioService != null && playlist != null)
            playingThisPlaylist = playlist.matches(audioService.getPlaylist());
        return playingThisPlaylist;
    }

    /**
     * Ends the blinking started by blinkCurrentTime and leaves the current time visible; nothing
     * happens before the time view has been looked up.
     */
    void showCurrentTime() {
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "phone" is Context.TELEPHONY_SERVICE. A missing TelephonyManager counts as telephony
     * present; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        boolean telephonyPresent = true;
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
            telephonyPresent = false;
        return telephonyPresent;
    }

    /**
     * Text comes first from the service's now-playing text when it has a current track, then from
     * the playlist's current item through describeItem, then from the activity title, each through
     * listening_to. Example: now playing "Song" with a shared uri gives the formatted "Song" text,
     * a space, then the uri.
     */
    private Intent createShareIntent() {
        String text = "";
        Intent intent = null;
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            // Now-playing text equal to the no_track string counts as no text, though a shared uri
            // is still added.
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(
                    getString(com.lanrera.fullmp3.tatadev.R.string.no_track))) {
                text = getString(com.lanrera.fullmp3.tatadev.R.string.listening_to, nowPlaying);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShared()) {
                if (text.length() > 0)
                    text = text + " ";
                text = text + audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1)
            text = describeItem(playlist.getCurrentItem());
        if (text.length() == 0)
            text = getString(com.lanrera.fullmp3.tatadev.R.string.listening_to,
                    ThemeHelper.getActivityTitle(this, themeIndex));
        intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * Before onCreateOptionsMenu has found the refresh item the request is parked in
     * progressPending and replayed there.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(com.lanrera.fullmp3.tatadev.R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Moves the bar to 0 and shows 0:00; the bar is looked up once and cached.
     */
    void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(com.lanrera.fullmp3.tatadev.R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeCurrent("0:00");
    }

    /**
     * Also drops a parked request, so a spinner asked for earlier does not appear once the menu is
     * built.
     */
    final void hideRefreshing() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Enables the bar only while the service plays this playlist; then the max is the duration,
     * the progress is the position, and a position or duration of -1 shows 0:00. While playing it
     * posts seekUpdater one second ahead, and each call installs a new SeekBarListenerV22.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(com.lanrera.fullmp3.tatadev.R.id.seekbar);
        if (seekBar != null)
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTimeTotal(TimeFormatter.format(duration));
                    else
                        setTimeTotal("0:00");
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListenerV22(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
    }

    /**
     * The playlist is handed to the manager through setCurrentPlaylist rather than as an extra,
     * and it is set before startService so it is in place for the SAVE intent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.action.SAVE", null, this,
                    com.lanrera.fullmp3.tatadev.Audio77109_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77109_playlist.json");
        Audio77109_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the blinking of the current time; showCurrentTime stops it.
     */
    void blinkCurrentTime() {
        if (progressTimer != null)
            progressTimer.start();
    }

    /**
     * Only delegates to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * LifecycleHelper runs before super finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the music controls and the two indicator boxes wired in onCreate; other views and a
     * null view are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == com.lanrera.fullmp3.tatadev.R.id.play) {
                // Play hands over this playlist and resumes from its current index, or 0 without a
                // playlist; unlike playTrack it neither binds nor turns off auto advance.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null)
                        trackIndex = playlist.getCurrentIndex();
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == com.lanrera.fullmp3.tatadev.R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.lanrera.fullmp3.tatadev.R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.lanrera.fullmp3.tatadev.R.id.prev) {
                // With the service on this playlist, prev and next go to the service; otherwise
                // only the activity's current index moves and the list redraws, and without a
                // playlist a toast explains.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null)
                        baseAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.lanrera.fullmp3.tatadev.R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null)
                        baseAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.lanrera.fullmp3.tatadev.R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as shuffle on, so a tap turns it off.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(com.lanrera.fullmp3.tatadev.R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(com.lanrera.fullmp3.tatadev.R.string.audio_shuffle_is_off));
            } else if (id == com.lanrera.fullmp3.tatadev.R.id.indicator_repeat_box)
                switch (getRepeatMode()) {
                    // Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back
                    // to OFF, with a toast naming the new mode.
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
     * The item id carries the adapter position given in onCreateContextMenu; -1 and unknown groups
     * go to super. Every handled group returns true even when a guard skips its action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled;
        int index = menuItem.getItemId();
        if (index == -1) {
            handled = super.onContextItemSelected(menuItem);
        } else {
            // Turns the adapter position into a playlist index, e.g. position 3 with offset 2 is
            // index 5.
            index += listOffset;
            switch (menuItem.getGroupId()) {
                // Groups 1, 2 and 3 map to sound types RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, so the alarm's group id and its
                // type differ.
                case 1:
                    if (ringtoneEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    if (notificationEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    if (alarmEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;

                case 4:
                    // Same fallback as createShareIntent: an item with neither title nor uri
                    // shares the activity title.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String text = describeItem(audioItem);
                                if (text.length() == 0)
                                    text = getString(com.lanrera.fullmp3.tatadev.R.string.listening_to,
                                            ThemeHelper.getActivityTitle(this, themeIndex));
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                case 6:
                    // Stores the item and opens dialog 3, whose onPrepareDialog starts the fetch
                    // for pendingItem.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only downloadable items that are not live streams qualify. The bound
                        // cache service is called directly, otherwise a DOWNLOAD intent starts it;
                        // group 11 passes true where group 12 passes false, matching the AUTOPLAY
                        // extra.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), com.lanrera.fullmp3.tatadev.AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), com.lanrera.fullmp3.tatadev.AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service; without it nothing is sent.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    // Groups 14 and 15 both start the row's track through playTrack.
                    playTrack(index);
                    break;

                case 15:
                    playTrack(index);
                    break;

                case 16:
                    // Only the row that is the current track of the service's own playlist can be
                    // paused here; group 17 applies the same rule to stop.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        // Resetting the current track also seeks the service to 0; any other row
                        // only has its saved cache progress set to 0, which needs the cache
                        // service. The list redraws only when something changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null)
                                baseAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deletes the cached file through the bound service, or through a
                            // DELETE intent to AudioCacheService when unbound.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null,
                                            getApplicationContext(), com.lanrera.fullmp3.tatadev.AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lanrera.fullmp3.tatadev.R.layout.audio_list);
        // The controls layout is inflated into the stub with NO_ID so the inflated view keeps its
        // own id; if inflation yields nothing the stub is hidden.
        ViewStub viewStub = (ViewStub) findViewById(com.lanrera.fullmp3.tatadev.R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(com.lanrera.fullmp3.tatadev.R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View controls = viewStub.inflate();
            if (controls == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) controls.findViewById(com.lanrera.fullmp3.tatadev.R.id.track_title);
                if (textView != null) {
                    // A colour that ColorParser rejects leaves the default text colour.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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
        ImageButton prevButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(com.lanrera.fullmp3.tatadev.R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(com.lanrera.fullmp3.tatadev.R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(com.lanrera.fullmp3.tatadev.R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        // The theme is resolved once per instance before the action bar is styled with it.
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View frosting = findViewById(com.lanrera.fullmp3.tatadev.R.id.background_frosting);
        if (frosting != null) {
            // 0x7f333333 is an ARGB int: dark grey at alpha 0x7f, about half opacity.
            frosting.setBackgroundColor(0x7f333333);
        }
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch still pending or a dialog still showing both count as track info pending,
            // which asks the saved playlist load for a maximum age of 0.
            if (pendingItem != null) {
                trackInfoPending = true;
            } else {
                trackInfoPending = showingTrackInfo;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingSync = false;
        // When the manager is idle, an expandable playlist is requested from it and the list fills
        // later from its broadcast, while a plain one is built here from the resource arrays and
        // shown at once.
        if (!Audio77109_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_types,
                    com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // maximum age of the saved playlist: one day, or 0 while track info is being restored
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                expander.setFolder("Audio77109/playlist_510450_442089_77109");
                expander.setTracks(this, com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_files,
                        com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_titles,
                        com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_descriptions,
                        com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_types);
                playlist = expander.setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // The manager is still busy from an earlier instance: without saved state the flags
            // are recomputed, and an expand in progress brings the spinner back.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_types,
                        com.lanrera.fullmp3.tatadev.R.array.Audio77109_track_files);
            }
            if (Audio77109_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }
        // Volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(com.lanrera.fullmp3.tatadev.R.id.contentLayout));
        ServiceHelper.initialize(this);
        // "window" is Context.WINDOW_SERVICE.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu with the adapter position as item id and the group as action: 6 track
     * info, 1 ringtone only with telephony, 2 notification, 3 alarm, 4 share. Track info and the
     * title header need an item; rows outside the playlist get no entries at all.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int index = adapterContextMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, com.lanrera.fullmp3.tatadev.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Ids 0, 2 and 3 build the about dialog, the track info dialog and the progress dialog shown
     * while info loads; others go to super. The track info view is kept in trackInfoView so
     * onPrepareDialog and onSaveInstanceState can reach its views, and contents are set in
     * onPrepareDialog each time a dialog shows.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(com.lanrera.fullmp3.tatadev.R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(com.lanrera.fullmp3.tatadev.R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogClickListener15(this))
                .setOnCancelListener(new DialogCancelListener24(this))
                .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(com.lanrera.fullmp3.tatadev.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressDialogCancelListener3(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider is given the intent built when the menu is created, and its history goes
     * to share_history.xml; with shareMenuEnabled false the share item is removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(com.lanrera.fullmp3.tatadev.R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(com.lanrera.fullmp3.tatadev.R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(com.lanrera.fullmp3.tatadev.R.id.share);
        }
        // The refresh item is kept only when needRefreshAction, and is then cached in refreshItem
        // so showRefreshing can put the spinner on it and replay a parked request.
        menuInflater.inflate(com.lanrera.fullmp3.tatadev.R.menu.default_options_menu, menu);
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

    /**
     * Cancels a running info fetch and stops the blink timer; the service reference is dropped
     * here while unbinding happens in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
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

    /**
     * Position plus listOffset gives the playlist index; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;
        if (index >= 0)
            playTrack(index);
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case com.lanrera.fullmp3.tatadev.R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case com.lanrera.fullmp3.tatadev.R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case com.lanrera.fullmp3.tatadev.R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // Shuffle items report false, so ThemeHelper and super also see them after the mode
            // has changed.
            case com.lanrera.fullmp3.tatadev.R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;

            case com.lanrera.fullmp3.tatadev.R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;

            // Repeat choices need a playlist; without one nothing changes and the item falls
            // through to ThemeHelper and super.
            case com.lanrera.fullmp3.tatadev.R.id.repeat_mode_off:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case com.lanrera.fullmp3.tatadev.R.id.repeat_mode_single:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case com.lanrera.fullmp3.tatadev.R.id.repeat_mode_all:
                handled = false;
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            // Scrolls to the service's current track only when the service plays this playlist and
            // the index is valid, e.g. current index 7 with offset 2 selects row 5; every other
            // case shows the no_current_track toast.
            case com.lanrera.fullmp3.tatadev.R.id.goto_current_track:
                if (playlist != null) {
                    if (audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist())
                            && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, com.lanrera.fullmp3.tatadev.R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                handled = false;
                break;
        }
        // An item is handled here, else by ThemeHelper, else by super.
        return handled || ThemeHelper.onOptionsItemSelected(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    /**
     * The list position is written on every pause so refreshList can restore it later.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields each time it shows, and for dialog 3 starts the
     * fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            // Nothing is filled unless showingTrackInfo is set and the dialog view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(com.lanrera.fullmp3.tatadev.R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.artist_text);
                // Artist, album, year, shoutcast and description follow one rule: non-empty text
                // shows heading, line and text, while empty or null text hides all three.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.album_heading);
                View albumLine = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.year_heading);
                View yearLine = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog has laid out the
                            // description text.
                            scrollView.post(new ScrollToPositionRunnable17(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (dialogId == 3) {
            AudioItem audioItem = pendingItem;
            if (audioItem != null) {
                // Live streams read stream information from the uri, assets are opened from the
                // app's assets, and other items are fetched through RemoteInfoTask by uri.
                if (audioItem.getTrackType().isLiveStream()) {
                    pendingItem = audioItem;
                    MetadataCallbackV2 streamInfoCallback = new MetadataCallbackV2(this, audioItem);
                    StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoCallback);
                    infoTask = streamInfoTask;
                    String uri = audioItem.getUri();
                    streamInfoTask.execute(new String[]{
                            uri
                    });
                } else {
                    pendingItem = audioItem;
                    TrackInfoCallback34 trackInfoCallback = new TrackInfoCallback34(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(trackInfoCallback);
                        infoTask = metadataLoadTask;
                        try {
                            String uri = audioItem.getUri();
                            // Without a playlist the fixed folder name of this playlist is used.
                            String path = playlist != null ? playlist.getFolder() : "Audio77109/playlist_510450_442089_77109";
                            // Folder "f" and uri "a.mp3" give "f/a.mp3"; an empty or null folder
                            // leaves the uri as it is.
                            if (path != null && !"".equals(path)) {
                                path = path + "/" + uri;
                            } else {
                                path = uri;
                            }
                            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(path);
                            metadataLoadTask.execute(new AssetFileDescriptor[]{
                                    assetFileDescriptor
                            });
                        } catch (IOException e) {
                            // When the asset cannot be opened the fetch is abandoned and
                            // ShowTrackInfoRunnable16 is posted with the item.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable16(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoCallback);
                        infoTask = remoteInfoTask;
                        String uri = audioItem.getUri();
                        remoteInfoTask.execute(new String[]{
                                uri
                        });
                    }
                }
            } else if (handler != null) {
                // No item to fetch, so TrackInfoErrorRunnable22 is posted.
                handler.post(new TrackInfoErrorRunnable22(this));
            }
        }
    }

    /**
     * Before each display, checks the submenu entries that match the stored shuffle and repeat
     * modes; a repeat value outside the three known ones checks repeat off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int checkedId;
        MenuItem shuffleItem = menu.findItem(com.lanrera.fullmp3.tatadev.R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                checkedId = getPlaylistMode() == PlayOrder.SEQUENTIAL ?
                        com.lanrera.fullmp3.tatadev.R.id.shuffle_mode_off :
                        com.lanrera.fullmp3.tatadev.R.id.shuffle_mode_on;
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(com.lanrera.fullmp3.tatadev.R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                switch (getRepeatMode()) {
                    case OFF:
                        checkedId = com.lanrera.fullmp3.tatadev.R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        checkedId = com.lanrera.fullmp3.tatadev.R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        checkedId = com.lanrera.fullmp3.tatadev.R.id.repeat_mode_all;
                        break;
                    default:
                        checkedId = com.lanrera.fullmp3.tatadev.R.id.repeat_mode_off;
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist is refreshed, by the manager's last status: EXPANDED expands
     * again, SAVED reloads the file, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio77109_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // maximum age of the saved playlist: one day
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Only the list state is read here; everything else is restored in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The list state is applied once and then dropped, so later resumes keep the current scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    /**
     * Sets retainingConfig before the framework keeps the non-configuration instance; onPause
     * resets it.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys mirror those read in onCreate. The dialog scroll is read from the live view only while
     * the dialog shows; otherwise TrackInfoScrollY is omitted and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(com.lanrera.fullmp3.tatadev.R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START action unless a bind is up or requested, binds the
     * cache service, registers the three receivers and refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!serviceActive) {
            serviceActive = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            // Service broadcasts for state, now-playing text, position, track changes and errors
            // reach audioReceiver.
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Audio77109AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET"

            );
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio77109SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
               registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            // Manager replies for load, failed load, save, expand and error reach
            // playlistReceiver.
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_LOADED"

            );
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"

            );
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            );
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77109.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new com.lanrera.fullmp3.tatadev.Audio77109PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // The seek bar shows what the service reports now, which matters after a return from the
        // background.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding it.
        if (playlistExpandable && !Audio77109_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (audioTask != null) {
            audioTask.cancel(true);
            audioTask = null;
        }
        // Unbinds when a bind was requested even if it has not connected yet, matching the earlier
        // bindService call.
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
        // The cached title view and seek bar are dropped and found again on next use;
        // hideRefreshing also clears a parked spinner request.
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
        LifecycleHelper.onStop(this);
    }

    /**
     * Empty override, so leaving the screen by user action adds no extra step.
     */
    @Override
    protected void onUserLeaveHint() {
    }
}
