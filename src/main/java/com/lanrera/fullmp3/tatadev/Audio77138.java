/*
 * Shows a playlist of audio tracks in a list screen with play, pause, previous, next, shuffle and
 * repeat controls and a seek bar, and drives playback by sending action intents to AudioService
 * while bound to it. The playlist is either built at once from resource arrays or, when
 * expandable, loaded, expanded and saved as a JSON file by Audio77138_PlaylistManager. Results
 * from that manager, the audio service and the ringtone service arrive as broadcasts to receivers
 * that are registered in onStart and removed in onStop. Shuffle and repeat modes are kept in
 * shared preferences and pushed to both this screen's playlist and the service's playlist. A
 * per-track context menu sets sounds, shares text, opens track info through progress dialog 3 and
 * info dialog 2, and controls caching through AudioCacheService. Track-info text, dialog state and
 * list position survive recreation through the saved-instance bundle and activity preferences.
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

public class Audio77138 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares it; it is only asked in onCreate whether the home button
     * should act as up for the "list" screen.
     */
    private static HomeUpHelper sThemeHelper = new HomeUpHelper();

    private static boolean sDebugEnabled = true;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it once from ThemeHelper, and
     * the value is then used to theme the action bar and to build the app-title fallback in share
     * text.
     */
    int themeId = -1;

    private PlayerType streamMode = PlayerType.STREAM;

    /**
     * Created lazily by showToast and then reused, so a later message replaces the text of the one
     * already on screen instead of queueing a second toast.
     */
    private Toast toast = null;
    /**
     * Inflated when dialog 2 is first created; onPrepareDialog fills its fields and
     * onSaveInstanceState reads the scroll offset of its scroll view.
     */
    private View trackInfoView;

    /** True if bound to the audio service. */
    boolean serviceBound = false;
    /** True while a bind to the audio service is pending. */
    private boolean serviceBindPending = false;

    /**
     * Each of these four flags gates one context menu entry, both when onCreateContextMenu adds it
     * and again when onContextItemSelected handles it; shareMenuEnabled instead decides whether
     * the options menu keeps its share action.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;

    /**
     * Null until it is built from resources in onCreate or supplied after loading; it is compared
     * with the service's playlist through matches to decide whether the controls act on the
     * service or only on this list.
     */
    Playlist playlist;

    /**
     * Used to post track-info results onto the UI thread when the fetch cannot start, so the
     * result is delivered after onPrepareDialog has returned.
     */
    private final Handler handler = new Handler();

    /** The screen rotation when the activity was created. */
    private int displayRotation = -1;

    /** Connection to the audio service. */
    private ServiceConnection playerConnection = new PlaybackServiceConnection22(this);

    /**
     * Broadcast receiver for SetRingtoneService. This is unregistered when in onStop and
     * re-registered in onStart.
     */
    private Audio77138SetRingtoneReceiver ringtoneReceiver;

    /** Broadcast receiver for PlaylistManager. */
    private Audio77138PlaylistManagerReceiver playlistManagerReceiver;

    /** Background task that is cancelled in onStop. */
    private CacheCheckTask playlistLoadTask;

    /**
     * Holds what bindService returned for the cache service in onStart; true means onStop must
     * unbind it, and false lets the next onStart try the bind again.
     */
    boolean cacheEnabled;
    /**
     * Set when refresh progress is asked for before the refresh menu item exists;
     * onCreateOptionsMenu replays the request once the item is found, and the flag is kept across
     * recreation in the bundle.
     */
    private boolean startProgressWhenReady;
    /**
     * True only for an expandable playlist; onCreateOptionsMenu keeps the refresh item when it is
     * set and removes it otherwise.
     */
    private boolean needRefreshAction;

    /** Offset added to list positions to get the playlist index. */
    private int listOffset;

    /** Displays the track position. */
    SeekBar seekBar;

    /** The refresh menu item. */
    private MenuItem refreshMenuItem;

    /** Timer that is started when playback pauses and stopped otherwise. */
    ProgressTimer tickerHelper = new ProgressTimer(new BlinkRunnable22(this));

    /** The track whose info is being retrieved. */
    AudioItem trackInfoItem;

    /** True if track info dialog is being shown. */
    boolean showingTrackInfo;

    /**
     * The six text fields are filled before dialog 2 is shown, read by onPrepareDialog, wiped by
     * clearTrackInfo and saved in and restored from the instance bundle under the TrackInfo keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the track info scroll view; onSaveInstanceState captures it while
     * the dialog is shown and prepareTrackInfoDialog resets it to the top.
     */
    int trackInfoScrollY;

    /** The playlist is expandable. */
    private boolean playlistExpandable;

    /** The currently running track info task. */
    InfoTask currentTask;

    /** True if retaining instance to restart activity. */
    private boolean retainingInstance;

    PlaylistLoader playlistTask;

    /** Start playback once the list adapter has been refreshed. */
    boolean pendingPlaybackSync;

    /** List position. */
    private Parcelable listState;

    /** Cached reference to the play button. */
    private ImageButton playButton;
    /** Cached reference to the pause button. */
    private ImageButton pauseButton;
    /** Track title text view. */
    private TextView trackTitleView;
    /** The elapsed time of the currently playing file. */
    TextView currentTimeView;
    /** The total time of the media file. */
    private TextView totalTimeView;
    /** Cached reference to the frosting view. */
    private ImageView frostingView;
    /** Saved status text so it can be restored upon returning to the list. */
    String statusText;

    /** Reference to the background audio service. */
    AudioService audioService;
    /** Broadcast receiver for AudioService. */
    private Audio77138AudioServiceReceiver audioServiceReceiver;

    /** Reference to the background cache service. */
    AudioCacheService audioCacheService;

    /** Connection to the cache service. */
    private ServiceConnection cacheConnection = new CacheServiceConnection22(this);

    /** Updates the seek bar while playing. */
    Runnable progressRunnable = new ProgressUpdater2(this);

    /**
     * Builds the string shown as "Now playing".
     *
     * @param audioItem Now playing track.
     * @return The now playing text.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        // Example: title "T", album "A", no artist and track title "X" give "T (A, X)". A remote
        // item then appends " " and its URI. With an empty title only the URI is used, or an empty
        // string if that is empty too. Only a non-empty result goes through listening_to.
        String playingText = "";
        if (audioItem != null) {
            playingText = audioItem.getTitle();
            if (playingText != null && playingText.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                // The item's description fills the title slot inside the parentheses, after the
                // album and the artist.
                String title = audioItem.getDescription();

                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveTitle = title != null && title.length() > 0;

                // The parenthesised part is only added when at least one of the three is
                // non-empty; for example, title "T" with artist "B", description "X" and no album
                // gives "T (B, X)".
                if (haveAlbum || haveArtist || haveTitle) {
                    StringBuilder builder = new StringBuilder(playingText + " (");
                    if (haveAlbum) {
                        builder.append(album);
                        if (haveArtist) {
                            builder.append(", ").append(artist);
                        }
                        if (haveTitle) {
                            builder.append(", ").append(title);
                        }
                    } else if (haveArtist) {
                        builder.append(artist);
                        if (haveTitle) {
                            builder.append(", ").append(title);
                        }
                    } else if (haveTitle) {
                        builder.append(title);
                    }
                    builder.append(")");
                    playingText = builder.toString();
                }

                // Only items that share their URI get it appended, after a space, so the URI ends
                // up inside the listening_to text.
                if (audioItem.isUriShared()) {
                    if (playingText.length() > 0) {
                        playingText += " ";
                    }
                    playingText += audioItem.getUri();
                }
            } else {
                String path = audioItem.getUri();
                playingText = path != null && path.length() > 0 ? audioItem.getUri() : "";
            }
        }
        // An empty result stays empty instead of being wrapped, which lets callers such as the
        // share handlers substitute the app title.
        return playingText.length() > 0 ? getString(R.string.listening_to, playingText) : "";
    }

    /**
     * Sets a sound from the selected track as a ringtone, sound, or alarm.
     *
     * @param track The track's position in the playlist.
     * @param type The type of sound to set.
     */
    private void setSoundFromTrack(int track, int type) {
        // External storage must be mounted before anything else is checked; every failure path
        // ends in a long toast, and only the success path starts SetRingtoneService, whose answer
        // comes back through ringtoneReceiver.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem audioItem = null;
            if (playlist != null) {
                // An index outside the playlist leaves audioItem null, which leads to the
                // could-not-get-selected-item toast below.
                if (playlist.isValidIndex(track)) {
                    audioItem = playlist.getItem(track);
                }
                if (audioItem != null) {
                    // Live streams are refused with a toast that names the requested sound type
                    // through getRingtoneTypeLabel.
                    if (audioItem.getTrackType().isLiveStream()) {
                        String toastString = getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(type));
                        Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();
                    } else if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The service receives the item itself, the playlist folder and the
                        // RingtoneManager type as extras.
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        String toastString =
                            getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String toastString = getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(type));
            Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the playlist from its JSON file; maxAge is passed
     * as a maximum age in milliseconds, and the outcome returns as a PlaylistManager broadcast to
     * playlistManagerReceiver.
     */
    private void loadPlaylistFromFile(long maxAge) {
        Intent intent = new Intent(
                "com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.action.LOAD",
                null,
                this,
                Audio77138_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77138_playlist.json");
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Updates the list adapter with a new playlist.
     *
     * @param listView The list view.
     */
    void refreshListAdapter(ListView listView) {
        // A null list view makes the whole call a no-op, including the pending playback sync.
        if (listView != null) {
            // The first call creates the adapter; later calls hand the new playlist to the
            // existing adapter, so the list keeps one adapter instance.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77138));
            } else {
                // If not new, we just need to update the data
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position that saveListPosition stored under listIndex and
            // listTop in this activity's own preferences, falling back to the top of the list (0,
            // 0) when nothing was saved.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // A one-shot request: && binds tighter than ||, so track 0 starts when the service is
            // idle, or when it is paused on a different list. The flag is cleared afterwards
            // whether or not playback started.
            if (pendingPlaybackSync && playlist != null && audioService != null) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || audioService.isPaused() && !sameList) {
                    playTrackAt(0);
                }

                pendingPlaybackSync = false;
            }
        }
    }

    /**
     * Updates the shuffle mode icon.
     *
     * @param order The playlist mode.
     */
    void updateShuffleIcon(PlayOrder order) {
        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            // Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other order show "off".
            switch (order) {
                case SEQUENTIAL:
                    indicatorShuffle.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicatorShuffle.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicatorShuffle.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the playlist mode (sequential or shuffle) the audio service.
     *
     * @param order The playlist mode.
     */
    private void setPlaylistMode(PlayOrder order, String message) {
        // The local playlist takes the new order and is reshuffled every time SHUFFLE is chosen,
        // even when it was already shuffled.
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // The service's list is only reshuffled when hasSameOrder says it does not share the local
        // playlist's order, so the service keeps the order just made here in that case.
        if (audioService != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                serviceList.setPlayOrder(order);
                if (order == PlayOrder.SHUFFLE) {
                    boolean sameList
                            = (playlist != null) && serviceList.hasSameOrder(playlist);
                    if (!sameList) {
                        serviceList.shuffle();
                    }
                }
            }
        }

        updateShuffleIcon(order);

        // The mode is stored under PLAYLIST_MODE in the shared AudioActivity preferences, which
        // getPlaylistMode reads back; commit writes synchronously before the toast is shown.
        SharedPreferences prefs = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        // A null or empty message changes the mode silently, which is how the options menu calls
        // it.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the repeat mode icon.
     *
     * @param mode The playlist mode.
     */
    void updateRepeatIcon(RepeatMode mode) {
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            // Each repeat mode has its own icon; a mode outside the three known ones falls back to
            // the "off" icon.
            switch (mode) {
                case OFF:
                    indicatorRepeat.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicatorRepeat.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicatorRepeat.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode (repeat off, repeat all tracks or repeat one
     * track) the audio service.
     *
     * @param repeatMode The repeat mode.
     * @param message    An optional toast message to show.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Both the service and the local playlist get the new mode, so it holds whichever of them
        // plays next.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIcon(repeatMode);

        // Stored under REPEAT_MODE in the same preferences file that getRepeatMode reads.
        SharedPreferences prefs = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows a toast message, reusing the existing toast if possible.
     * @param message The toast message.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text and then reused; setText on the same
            // instance makes rapid toggles update one toast.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only when the service is playing this screen's playlist; if another list
        // plays, the play button is shown here, and exactly one of the two buttons is visible.
        boolean listPlaying = playing && isCurrentPlaylistPlaying();

        // The buttons are looked up lazily and cached, so a missing view is looked up again on the
        // next call.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (listPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (listPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Returns true if a cached file exists for the given URI. */
    boolean isCached(String uri) {
        // Without a bound cache service the answer is false even if the file exists; otherwise the
        // cache service maps the URI to the path that is tested on disk.
        return audioCacheService != null
                && uri != null
                && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    void resetCacheState() {
        // A pass still in flight is cancelled with interruption allowed before a fresh task object
        // is created for the new pass.
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
        }
        playlistLoadTask = new CacheCheckTask();
        // The activity reference is set before execute so the task has it from its first step;
        // onStop cancels and drops the task.
        playlistLoadTask.player = this;
        playlistLoadTask.execute();
    }

    /**
     * Shows the stored shuffle and repeat modes and the play or pause button.
     */
    void updateViews() {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
        // Without a bound service the play button is shown.
        updatePlayPauseButtons(audioService != null && audioService.isPlaying());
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
        currentTask = null;
        trackInfoItem = null;
    }

    /**
     * A new track information dialog opens scrolled to the top.
     */
    void prepareTrackInfoDialog() {
        trackInfoScrollY = 0;
    }

    /** Plays the track at the specified position in the list. */
    private void playTrackAt(int trackIndex) {
        // The current index is set on the local playlist first, so the service that receives this
        // playlist below starts from the chosen track.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // The item comes from the list adapter at the same index; without an item or a bound
        // service nothing is sent to the service.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (audioItem != null && audioService != null) {
            // The service is handed this playlist and auto-advance is switched off before the play
            // action is sent with the TRACK_INDEX extra.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoAdvance(false);

            Intent serviceIntent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackIndex);
            startService(serviceIntent);
            // Clearing the cached title view makes the next updateSeekBar call re-read the title
            // from the service's now-playing text.
            this.trackTitleView = null;
            // When not yet bound, the same intent is used to bind and serviceBindPending blocks
            // onStart from binding a second time; when already bound, the seek bar is refreshed
            // right away.
            if (!serviceBound) {
                serviceBindPending = true;
                bindService(
                        serviceIntent,
                        playerConnection,
                        BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Returns the label of a ringtone type.
     *
     * @param type The ringtone type.
     * @return The label.
     */
    private String getRingtoneTypeLabel(int type) {
        String label;
        // Only the three RingtoneManager types have labels; any other value throws
        // IllegalArgumentException, and the callers here pass only these constants.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Setup the progress animation when refresh is invoked from the action bar.
     */
    private void showRefreshProgress() {
        // Before the options menu has been built there is no item to attach the spinner to, so the
        // request is remembered and onCreateOptionsMenu calls this again once it finds the refresh
        // item.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Reverse the effect of {@link #showRefreshProgress}.
     */
    final void hideRefreshProgress() {
        // Also clears the remembered request, so a menu rebuilt later does not restart the
        // spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /** Update the SeekBar while playing. */
    final void updateSeekBar() {
        // The bar is looked up again on every call because onStop nulls the cached field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is disabled unless the service is bound and holds this screen's playlist.
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                String valueString;
                int value;
                if (audioService.hasCurrentTrack()) {
                    // The duration becomes the bar's maximum and the position is used directly as
                    // its progress, so both are in the same unit the service reports.
                    value = audioService.getDuration();
                    seekBar.setMax(value);

                    if (trackTitleView == null) {
                        setTrackTitle(
                                audioService.getNowPlayingText());
                    }

                    value = audioService.getPosition();
                    // -1 means the position is unknown; the bar is reset and the time shows
                    // "0:00", and the same applies to the duration below.
                    if (value != -1) {
                        seekBar.setProgress(value);
                        valueString = TimeFormatter.format(value);
                        setCurrentTimeText(valueString);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    value = audioService.getDuration();
                    if (value != -1) {
                        valueString = TimeFormatter.format(value);
                        setTotalTimeText(valueString);
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // While playing, progressRunnable is posted on the bar one second (1000 ms)
                    // later; nothing is posted while paused or stopped.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call, and the buttons are re-synced with the
                // service's playing state.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener7(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    private void setTotalTimeText(String text) {
        // The view is looked up lazily and cached; if the layout lacks it, the text is dropped
        // silently, and setCurrentTimeText below works the same way.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Displays a given title in the track title view in the status panel.
     * @param title The title to display.
     */
    final void setTrackTitle(String title) {
        // statusText is stored even when the view is missing, so it is saved in the bundle and
        // restored by onCreate.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /** Asks the playlist manager to save the current playlist. */
    final void savePlaylist() {
        // The intent carries only the file name; the playlist itself is passed through the
        // manager's static setter, which is set before the service is started.
        Intent intent = new Intent(
                "com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.action.SAVE",
                null,
                this,
                Audio77138_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77138_playlist.json");
        Audio77138_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Expand a playlist from schemes to real URIs.
     */
    final void expandPlaylist() {
        // The application context is used for the intent instead of the activity.
        Intent intent = new Intent(
                "com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio77138_PlaylistManager.class);

        // Builds an empty pending playlist that carries only the folder, the background defaults
        // and the current shuffle and repeat modes; the track arrays travel as resource IDs on the
        // intent.
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist pendingList = expander.setFolder("Audio77138/playlist_510450_442089_77138")
            .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setClassName(getClass().getName())
            .build();

        // When build returns null, the user gets a toast and the list is redrawn from the playlist
        // it already has.
        if (pendingList != null) {
            Audio77138_PlaylistManager.setCurrentPlaylist(pendingList);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio77138_track_files);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio77138_track_titles);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio77138_track_descriptions);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio77138_track_types);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77138_playlist.json");
            // Asks the manager to write the expanded result to the same JSON file that
            // loadPlaylistFromFile reads.
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until hideRefreshProgress runs, at the latest in onStop.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /** Get the current repeat mode. */
    final RepeatMode getRepeatMode() {
        // The stored preference comes first and defaults to OFF; valueOf either returns a constant
        // or throws, so the fallbacks below only run when getSharedPreferences returned null.
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            String repeatModeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModeName);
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

    /** Get the current shuffle/sequential mode. */
    final PlayOrder getPlaylistMode() {
        // Same lookup as getRepeatMode: the stored PLAYLIST_MODE, defaulting to SEQUENTIAL, with
        // the playlist, service and constant fallbacks reached only when no preferences object is
        // returned.
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(modeName);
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

    /** Save the current position of the list along with some other state. */
    private void saveListPosition() {
        // Save current list position
        int index = getListView().getFirstVisiblePosition();
        // The top offset of the first visible row lets refreshListAdapter restore the exact pixel
        // position; an empty list has no child and stores 0.
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        // getPreferences is this activity's own preferences file, separate from the shared
        // AudioActivity file that holds the modes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // The playlist state and current index are only written when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /** Returns true if the current list is playing. */
    final boolean isCurrentPlaylistPlaying() {
        // True whenever the service holds a playlist that matches this one, whether it is playing,
        // paused or idle; updatePlayPauseButtons combines it with isPlaying.
        return (audioService != null
            && playlist != null
            && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * @return False if there is no phone service.
     */
    private boolean hasPhoneService() {
        // Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE makes it
        // false.
        boolean result = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            result = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }

    private Intent createShareIntent() {
        String statusText = "";
        // The service's now-playing text is used unless it is empty or equals the no_track
        // placeholder.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				statusText = getString(R.string.listening_to, trackTitle);
			}

            AudioItem item = audioService.getCurrentItem();
			// Unlike buildNowPlayingText, here the URI is appended outside the listening_to text;
			// for example, now-playing text "N" with shared URI "u" gives listening_to("N")
			// followed by " u".
			if (item != null && item.isUriShared()) {
				if (statusText.length() > 0) {
					statusText += " ";
				}
				statusText += item.getUri();
			}
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            statusText = buildNowPlayingText(
                    playlist.getCurrentItem());
        } else {
            statusText = "";
        }

        // Any empty result falls back to listening_to with the activity title for the current
        // theme.
        if (statusText.length() == 0) {
            String appTitle = ThemeHelper.getActivityTitle(this, themeId);
            statusText = getString(R.string.listening_to, appTitle);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
        
        return shareIntent;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The helper runs before super, which finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands this playlist to the service and sends the play action for the playlist's
            // current index, or 0 without a playlist; unlike playTrackAt, auto-advance is left as
            // it is.
            if (id == R.id.play) {
                // Send PLAY intent to the audio service
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent serviceIntent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                    if (playlist != null) {
                        serviceIntent.putExtra(
                            "com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
                            playlist.getCurrentIndex());
                    } else {
                        serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", 0);
                    }
                    serviceIntent.putExtra(
                        "com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE",
                        0);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                // Send PAUSE intent to the audio service
                if (audioService != null) {
                    Intent serviceIntent = new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                // Send STOP intent to the audio service
                if (audioService != null) {
                    Intent serviceIntent = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                if (isCurrentPlaylistPlaying()) {
                    Intent serviceIntent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent serviceIntent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so a click always toggles
                // to the other mode.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(
                            PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(
                            PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Each click moves one step in the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
                // OFF, with a toast naming the new mode.
                switch (mode) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(
                                RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /* Handles a selection from the track context menu. */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        final int itemId = item.getItemId();
        if (itemId != -1) {
            // The item ID is the list position given in onCreateContextMenu, so listOffset is
            // added here to get the playlist index; for example, position 3 with offset 0 and
            // group 2 sets track 3 as the notification sound.
            final int trackIndex = listOffset + itemId;
			switch (item.getGroupId()) {
                case 1:
                    // The enable flags are checked again on handling, not only when the menu is
                    // built.
                    if (ringtoneEnabled) {
                        setSoundFromTrack(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
					break;
                case 2:
                    if (notificationEnabled) {
                        setSoundFromTrack(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
					break;
                case 3:
                    if (alarmEnabled) {
                        setSoundFromTrack(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
					break;
                case 4:
                    // Shares text about the chosen track, not the one currently playing, with the
                    // same app-title fallback as createShareIntent.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String statusText = buildNowPlayingText(
                                        audioItem);
                                if (statusText.length() == 0) {
                                    String appTitle = ThemeHelper.getActivityTitle(this, themeId);
                                    statusText = getString(R.string.listening_to, appTitle);
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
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
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            // Only records the item and shows progress dialog 3; onPrepareDialog
                            // for that dialog starts the actual fetch.
                            showDialog(3);
                        }
                    }
					break;
                case 14:
                    playTrackAt(trackIndex);
                    break;
                case 15:
                    playTrackAt(trackIndex);
                    break;
                // Pause, like stop in group 17, is sent only when the chosen track is the
                // service's current track in this same playlist.
                case 16:
					if (audioService != null) {
						if (playlist != null) {
                            boolean sameList = playlist.matches(audioService.getPlaylist());
                            boolean sameTrack = playlist.isCurrentIndex(trackIndex);
                            if (sameList && sameTrack) {
                                audioService.refresh();
                                audioService.setAutoAdvance(false);
                                Intent serviceIntent = new Intent(
                                        audioService.getPauseAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                                startService(serviceIntent);
                            }
                        }
					}
					break;
                case 17:
					if (audioService != null) {
						if (playlist != null) {
                            boolean sameList = playlist.matches(audioService.getPlaylist());
                            boolean sameTrack = playlist.isCurrentIndex(trackIndex);
                            if (sameList && sameTrack) {
                                audioService.refresh();
                                audioService.setAutoAdvance(false);
                                Intent serviceIntent = new Intent(
                                        audioService.getStopAction(),
                                        null,
                                        this,
                                        audioService.getClass());
                                startService(serviceIntent);
                            }
                        }
					}
					break;
                // For the service's current track in this list, playback seeks to 0 and the cached
                // progress is reset; for any other track only the stored progress is reset, and
                // only with a bound cache service.
                case 18:
                    if (audioService != null && playlist != null) {
                        // Stop and reset current media and notify list when done
                        boolean sameList = playlist.matches(audioService.getPlaylist());
                        boolean sameTrack = playlist.isCurrentIndex(trackIndex);
                        boolean refresh = false;
                        if (sameList && sameTrack) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getUri(trackIndex),
                                        0);
                            }
                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getUri(trackIndex),
                                    0);
                            refresh = true;
                        }

                        // The list is redrawn only when a progress value was actually reset.
                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
					break;
                // Group 11 downloads with autoplay and group 12 without; the third download
                // argument matches the AUTOPLAY extra of the fallback intent used when the cache
                // service is not bound.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            // Items that are not downloadable, and live streams, are ignored
                            // without a message.
                            if (audioItem.isDownloadable()) {
                                // Live streams are not downloaded
                                boolean isLiveStream = audioItem.getTrackType().isLiveStream();
                                if (!isLiveStream) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(
                                            audioItem.getUri(),
                                            false,
                                            true);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                                audioItem.getUri());
                                        intent.putExtra(
                                                "com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
                                                true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
					break;
                case 12:
					// Cache the selected track
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                // Live streams are not downloaded
                                boolean isLiveStream = audioItem.getTrackType().isLiveStream();
                                if (!isLiveStream) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(
                                                audioItem.getUri(),
                                                false,
                                                false);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                                audioItem.getUri());
                                        intent.putExtra(
                                                "com.lanrera.fullmp3.tatadev.extra.AUTOPLAY",
                                                false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
					break;
                case 13:
                    if (playlist != null) {
                        // Cancelling needs a bound cache service; unlike download and delete,
                        // there is no intent fallback.
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
					break;
                case 19:
					// Delete the cached audio file
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // With a bound cache service the file is deleted directly;
                                // otherwise a DELETE intent carrying the URI asks the service to
                                // do it.
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
					break;
                default:
                    // Unknown groups go to super and skip the result assignment below.
                    return super.onContextItemSelected(item);
            }

            // Every known group counts as handled, even when its flag was off or nothing could be
            // done.
            result = true;
		} else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }
    
    /**
	 *  {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

        // The controls are inflated into the stub's place; View.NO_ID keeps the ID set in the
        // inflated layout, and a failed inflation hides the stub.
        ViewStub controlsPlaceholder = (ViewStub) findViewById(R.id.music_controls);
        if (controlsPlaceholder != null) {
            controlsPlaceholder.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the id given in the inflated layout.
            controlsPlaceholder.setInflatedId(View.NO_ID);
            View controls = controlsPlaceholder.inflate();
            if (controls == null) {
                controlsPlaceholder.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // If the color cannot be parsed, the title keeps its layout color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {

                    }
                }
            }
        }

        // The buttons are cached here and routed to onClick, which branches on the view ID.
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

        ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        final View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // The theme is resolved once per instance, before the action bar is set up with it.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(
                    actionBar,
                    false,
                    sThemeHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

        ListView listView = getListView();
        // Long-pressing a row calls onCreateContextMenu with the row's position.
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean gettingTrackInfo = false;
        // A non-null trackInfoItem in the bundle means a fetch was running when the activity went
        // away; it and the showing flag decide the load age below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem =
                savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                    savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                    savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Nothing in onCreate starts playback automatically; refreshListAdapter only acts when
        // this flag is set.
        pendingPlaybackSync = false;

        // When the manager is not already loading or expanding, the resource arrays decide whether
        // the playlist is expandable.
        boolean restoredExpandingList = Audio77138_PlaylistManager.isLoadingOrExpanding(this);
        if (!restoredExpandingList) {
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Audio77138_track_types,
                R.array.Audio77138_track_files);
            if (playlistExpandable) {
                // Load playlist from JSON file
                needRefreshAction = true;
                // Max age is 0 while track info is shown or being fetched, otherwise 1000 × 60 ×
                // 60 × 24 = 86,400,000 ms (24 hours).
                loadPlaylistFromFile(showingTrackInfo || gettingTrackInfo ? 0 : 1000 * 60 * 60 * 24);
            } else {
                // Static playlist: build it from the resources
                PlaylistExpander expander = new PlaylistExpander(this);
                // A static playlist is built straight from the four track arrays with the stored
                // modes, and the list is filled at once.
                playlist = expander.setFolder("Audio77138/playlist_510450_442089_77138")
                    .setTracks(this,
                        R.array.Audio77138_track_files,
                        R.array.Audio77138_track_titles,
                        R.array.Audio77138_track_descriptions,
                        R.array.Audio77138_track_types)
                    .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setClassName(getClass().getName())
                    .build();
                refreshListAdapter(listView);
            }
        } else if (savedInstanceState == null) {
            needRefreshAction = playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Audio77138_track_types,
                R.array.Audio77138_track_files);
        }

        // If the manager is mid-expansion, the spinner is requested again; it is replayed once the
        // menu exists.
        if (restoredExpandingList) {
            if (Audio77138_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout mainListLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(
                this,
                mainListLayout);

        ServiceHelper.initialize(this);

        // Records the rotation at creation time.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, view, menuInfo);

        // The list position becomes a playlist index by adding listOffset, but each entry is added
        // with the position as its ID, and onContextItemSelected adds the offset again.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Get the real index of the item in the playlist
        int index = info.position + listOffset;
        // An invalid index gives an empty menu without a header.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            // The track info entry is added only when the item exists; otherwise a generic header
            // is used.
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(
                    6,
                    info.position, // Item ID
                    0, // Order
                    R.string.audio_context_menu_track_info
                );
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio, matching the check in
            // setSoundFromTrack.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(
                    1,
                    info.position, // Item ID
                    0, // Order
                    R.string.audio_context_menu_ringtone
                );
            }

            if (notificationEnabled) {
                menu.add(
                    2,
                    info.position, // Item ID
                    0, // Order
                    R.string.audio_context_menu_notification_sound
                );
            }

            if (alarmEnabled) {
                menu.add(
                    3,
                    info.position, // Item ID
                    0, // Order
                    R.string.audio_context_menu_alarm_sound
                );
            }

            if (shareEnabled) {
                menu.add(
                    4,
                    info.position, // Item ID
                    0, // Order
                    R.string.audio_context_menu_share
                );
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Dialogs are created once per ID by the activity and then refreshed in onPrepareDialog
        // each time they are shown: 2 is track info, 3 is the indeterminate progress shown while
        // fetching, and 0 is the about dialog.
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog =
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(
                                android.R.string.ok, new DialogClickListener5(this))
                        .setOnCancelListener(
                                new DialogCancelListener6(this))
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to TaskCancelListener5.
                progressDialog.setOnCancelListener(
                        new TaskCancelListener5(this));
                break;
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            ShareActionProvider shareProvider;
            if (shareItem != null) {
                // The share intent is computed from the playback state at the time the menu is
                // built.
                shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated after the audio menu, so its items follow.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists, and a remembered spinner request
        // is applied to it now.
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

    /**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

		super.onDestroy();

        final AudioService audioService = this.audioService;

        // A running info task is cancelled so it does not deliver into a destroyed activity.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        trackInfoItem = null;

        // The ticker is stopped and the service reference dropped.
        tickerHelper.stop();
        this.audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
	}

    /* (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView listView,
                                   View view,
                                   int position,
                                   long id) {
        // The list position plus listOffset gives the playlist index; negative indexes are
        // ignored.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrackAt(trackIndex);
        }
		super.onListItemClick(listView, view, position, id);
	}
    
    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                }

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so that refreshListAdapter can restore it
                // once the expanded list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(
                        PlayOrder.SHUFFLE,
                        null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(
                        PlayOrder.SEQUENTIAL,
                        null);
                break;
            // The repeat items take effect only with a playlist; otherwise they fall through to
            // ThemeHelper and super.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(
                            RepeatMode.OFF,
                            null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(
                            RepeatMode.ONE_TRACK,
                            null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(
                            RepeatMode.ALL_TRACKS,
                            null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService audioService = this.audioService;
                    // Scrolls only when the service has a current track from this same playlist
                    // and its index is valid; for example, index 5 with offset 0 selects row 5.
                    // Every other case ends in the no_current_track toast.
                    if (audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist())
                            && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        // Items not handled here are offered to ThemeHelper, then to super.
        if (!handled) {
            handled = ThemeHelper.onOptionsItemSelected(this, item);
        }
        
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
		super.onPause();
        // The list position is saved on every pause so a later refreshListAdapter restores it.
        saveListPosition();

        // Reset here and set again in onRetainNonConfigurationInstance.
        retainingInstance = false;
    }

    /** {@inheritDoc} */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Fills dialog 2 only while track info is meant to be shown. The title always appears,
            // with a placeholder when empty; each other field shows its heading, line and text
            // only when its value is non-empty and hides all three otherwise.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Restoring the saved scroll offset is posted to the scroll view so it
                            // runs later on the UI thread, after the new text is set.
                            scrollView.post(new ScrollRunnable4(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }

                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch that fits the item: live streams use StreamInfoTask with
            // the URI, assets use MetadataLoadTask on the asset file, and anything else uses
            // RemoteInfoTask. The running task is kept in currentTask so it can be cancelled.
            final AudioItem item = trackInfoItem;

            if (item != null) {
                boolean isLiveStream = item.getTrackType().isLiveStream();
                if (isLiveStream) {
                    trackInfoItem = item;
                    StreamMetadataCallback22 callback = new StreamMetadataCallback22(this, item);
                    StreamInfoTask streamTask = new StreamInfoTask(callback);
                    currentTask = streamTask;
                    streamTask.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback8 callback = new TrackInfoCallback8(this, item);
                    if (item.isAsset()) {
                        // Get metadata from the asset file
                        MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                        currentTask = metadataTask;

                        try {
                            String fileName = item.getUri();
                            // The playlist folder, or the default folder without a playlist, is
                            // prefixed to the URI; for example, folder "F" and URI "a.mp3" open
                            // "F/a.mp3", while an empty folder leaves the URI unchanged.
                            String playlistFolder = playlist != null ? playlist.getFolder()
                                    : "Audio77138/playlist_510450_442089_77138";
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                fileName = playlistFolder + "/" + fileName;
                            }

                            metadataTask.execute(getAssets().openFd(fileName));
                        } catch (IOException ex) {
                            ex.printStackTrace();

                            currentTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable3(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        currentTask = remoteTask;
                        remoteTask.execute(item.getUri());
                    }
                }
            } else {
                // Without an item there is nothing to fetch, so an error runnable is posted.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable4(this));
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {  
        MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
        MenuItem modeMenu = null;
        if (shuffleModeMenu != null) {
            SubMenu subMenu = shuffleModeMenu.getSubMenu();
            if (subMenu != null) {
                // Each time the menu opens, the submenu item matching the stored mode is checked;
                // for repeat mode, OFF is the default choice.
                modeMenu =
                    subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ?
                            R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeMenu != null) {
                    modeMenu.setChecked(true);
                }
            }
        }

        MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenu != null) {
            SubMenu subMenu = repeatModeMenu.getSubMenu();
            if (subMenu != null) {
                int menuId = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                }

                modeMenu = subMenu.findItem(menuId);
                if (modeMenu != null) {
                    modeMenu.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart: a stored EXPANDED status triggers a
        // new expansion, SAVED reloads the file with a 24-hour max age, and any other status does
        // nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Audio77138_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED){
                loadPlaylistFromFile(1000 * 60 * 60 * 24); // 24 hours
            }
        }
    }

    /** Restores the states of instance fields from a saved instance. */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume applies it once and clears it.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    /**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();

        // Restore list state
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /* (non-Javadoc)
     * @see android.app.ListActivity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being kept for a configuration change; onPause resets it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /** Saves the states of instance fields for a scheduled change. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here must match those read in onCreate and onRestoreInstanceState.
        // GettingTrackInfo is only written while a fetch is pending, so its absence restores as
        // null.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live dialog only while it is shown; otherwise the
        // last value is not written.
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		super.onStart();

        LifecycleHelper.onStart(this);

        // Apply theme action bar in case it changed while app in background
        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);

        streamMode = PodcastPreferences.getPlayerType(this);
        // The audio service is bound only if it is neither bound nor already pending, using the
        // START action with PLAYER_TYPE 0.
        if (!serviceBound && !serviceBindPending) {
            // Bind to the audio service
            serviceBindPending = true;
            Intent intent = new Intent(
                    "com.lanrera.fullmp3.tatadev.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(
                    intent,
                    playerConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // The bind result is kept so onStop unbinds only a cache service that was actually bound.
        if (!cacheEnabled) {
            cacheEnabled = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once per start; onStop unregisters it and sets
        // it to null, so the next start registers it again.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio77138AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio77138SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio77138PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // The seek bar is refreshed at the end, once the bind requests are in flight.
        updateSeekBar();
	}

    /**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStop() {
		super.onStop();

        // Save the expandable playlist unless the playlist manager is still busy with it
        if (playlistExpandable && !Audio77138_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // The cache-check pass started by resetCacheState is cancelled and dropped.
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        if (cacheEnabled) {
            unbindService(cacheConnection);
            cacheEnabled = false;
        }
        // The audio connection is unbound even when only a bind is pending, and both flags are
        // cleared so the next onStart binds again.
        if (serviceBound || serviceBindPending) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindPending = false;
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

        // Dropping the cached views makes the next lookups run again; the refresh spinner and any
        // pending request for it are cleared.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}
