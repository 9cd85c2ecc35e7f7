/*
 * Shows one fixed playlist as a list and controls its playback through a bound AudioService, with
 * AudioCacheService handling downloads and cached files. The playlist is either built at once from
 * resource arrays or handled by Audio77084_PlaylistManager, which loads, expands and saves it as a
 * JSON file and answers with broadcasts to the receivers registered in onStart. Row taps, control
 * buttons and menu items become intents or calls to these services. Shuffle, repeat and scroll
 * position are written to shared preferences so they outlive the activity. The seek bar, time
 * labels and play/pause buttons are drawn from the service only while it holds this same playlist.
 * Track details are fetched by a background task behind a progress dialog and shown in an info
 * dialog, and their fields are carried across recreation in the saved instance state.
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
 * Activity that lists one fixed playlist and drives a bound AudioService for it. It binds the
 * service and registers three receivers in onStart and releases them in onStop, and onDestroy sets
 * audioService to null, so every use of audioService must allow for null. Shuffle and repeat
 * choices live in the shared preferences file "com.lanrera.fullmp3.tatadev.AudioActivity", while
 * the list scroll position lives in this activity's own preferences.
 */
public class Audio77084 extends SherlockListActivity implements View.OnClickListener {

    private static boolean debugMode = true;
    /**
     * Static, so every instance of this activity shares one helper; onCreate asks it whether the
     * action bar home button should act as up for the "list" screen.
     */
    private static HomeUpHelper adHelper = new HomeUpHelper();
    /**
     * The PlaylistCacheTask started by updateServiceState. A newer start cancels it, and onStop
     * cancels it and sets it to null, so at most one pass belongs to this activity at a time.
     */
    private PlaylistCacheTask playlistTask;
    /**
     * Inflated in onCreateDialog for dialog 2 and kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset; it stays null until dialog 2 has been
     * created once.
     */
    private View trackInfoView;

    /**
     * Package visible. When true, the next refreshList that has both a playlist and a service may
     * start track 0, then clears the flag; onCreate resets it to false.
     */
    boolean pendingServiceSync;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configRetained;
    /**
     * Saved and restored across recreation. onPrepareDialog fills the info dialog only while this
     * is true, and onSaveInstanceState saves the dialog's scroll offset only while it is true.
     */
    boolean trackInfoShowing;
    /**
     * Scroll offset of the info dialog, written by onSaveInstanceState and restored in onCreate
     * with 0 as default; updateTrackInfoText resets it for a new dialog.
     */
    int trackInfoScrollY;
    /**
     * Set by onCreateOptionsMenu only when refreshNeeded is true, otherwise null. While it is
     * null, showBusy cannot show the spinner and records progressPending instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * Result of Playlist.isExpandable over the track arrays. It decides between loading a saved
     * playlist and building it at once in onCreate, and gates saving in onStop and reexpanding in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps its refresh item; saved and restored with the instance state.
     */
    private boolean refreshNeeded;
    /**
     * A spinner was asked for before the refresh item existed. onCreateOptionsMenu calls showBusy
     * again when this is set, and hideBusy clears it.
     */
    private boolean progressPending;
    /**
     * Package visible and null until the playlist is built or loaded, so every reader checks it
     * first.
     */
    Playlist playlist;
    PlaylistCacheTask backgroundTask;
    /**
     * List view state captured in onSaveInstanceState and picked up in onRestoreInstanceState;
     * onResume applies it once and clears it.
     */
    private Parcelable listState;
    /**
     * Added to each list position to get a playlist index, and subtracted again when the list is
     * scrolled to the current track.
     */
    private int listOffset;
    /**
     * Found lazily by setTrackTitle. playTrack and onStop set it to null, and refreshSeekBar
     * refills the title only when it is null.
     */
    private TextView trackTitleView;
    /**
     * Package visible; refreshSeekBar looks it up again on every call and onStop sets it to null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing, so
     * onSaveInstanceState can save it and onCreate restore it.
     */
    String statusText;
    /**
     * The running track info fetch, started in onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    InfoTask trackInfoTask;
    /**
     * Item whose details are being fetched. A non-null value is saved as "GettingTrackInfo", and
     * onCreate counts it as a dialog to restore.
     */
    AudioItem trackInfoItem;
    /**
     * One Toast is created lazily and reused by showMessage, so a new message replaces the text of
     * the one on screen instead of queuing another toast.
     */
    private Toast toast = null;

    // Track info dialog fields
    String trackInfoTitle;
    /**
     * Each of these fields is shown in the info dialog only when it is non-null and non-empty;
     * otherwise onPrepareDialog hides its heading, rule line and text.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Audio service/receiver
    AudioService audioService;
    /**
     * Holds the return value of bindService for AudioCacheService from onStart, so onStop unbinds
     * cacheConnection only when that bind was accepted.
     */
    boolean serviceBound;
    /**
     * Used for both binds of the audio service, the one in onStart and the one in playTrack, and
     * for the unbind in onStop.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection16(this);
    /**
     * Registered in onStart only while null, and unregistered and set to null in onStop, so each
     * start registers it once.
     */
    private Audio77084AudioServiceReceiver serviceReceiver;

    // Audio cache service
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new CacheServiceConnection49(this);
    /**
     * Together with bindPending, decides whether onStart binds the audio service and whether
     * onStop unbinds it; onStop sets it back to false.
     */
    boolean serviceConnected = false;
    /**
     * Set just before each bindService on the audio connection, so onStop unbinds even when the
     * connection has not yet come back.
     */
    private boolean bindPending = false;

    // Playlist manager receiver
    private Audio77084PlaylistManagerReceiver playlistManagerReceiver;

    // Ringtone service/receiver
    private Audio77084SetRingtoneReceiver ringtoneReceiver;

    // Menu item permission tracking
    private boolean ringtoneAllowed = true;
    /**
     * Each of these flags is checked twice: when the context menu adds its entry, and again when
     * that entry is chosen.
     */
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    /**
     * shareEnabled governs the action bar share item in onCreateOptionsMenu, while shareAllowed
     * governs sharing a single row from the context menu.
     */
    private boolean shareEnabled = true;

    // Seek bar progress updating
    boolean blinkVisible = false;
    /**
     * Created with the activity, so its posts run on the thread that built it; onPrepareDialog
     * posts the info dialog's fallback and error tasks through it.
     */
    private final Handler handler = new Handler();
    /**
     * BlinkIndicatorTask3 runs on this timer. startTimeBlinking starts it, and stopTimeBlinking
     * and onDestroy stop it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkIndicatorTask3(this));
    /**
     * refreshSeekBar posts this 1000 ms ahead on the seek bar, and only while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdateTask10(this);

    // Theme support
    int themeId = -1;

    /**
     * Replaced in each onStart with the player type read from PodcastPreferences.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Display rotation read at the end of onCreate; it stays -1 if no display is returned.
     */
    private int rotation = -1;

    /**
     * Builds the share and status text for one item. With a non-empty value read as title, the
     * album, artist and genre that are present are appended in that order inside brackets. For
     * example title "T", album "A" and genre "G" give "T (A, G)", and a genre alone gives "T (G)".
     * When the item shares its URI, the URI follows after a space. Without a title only the URI
     * is used. A null item yields "", not wrapped in R.string.listening_to.
     */
    private String describeItem(AudioItem item) {

        // Starting from the empty string makes a null item, or an item with neither title nor URI,
        // end up as "" at the return.
        String s = "";

        if (item != null) {
            String title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String genre = item.getYear();
                // genre takes the value returned by getYear(), and it is placed last inside the
                // brackets.
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasGenre = ((genre != null) && (genre.length() > 0));
                // A part counts only when it is non-null and non-empty. Example: artist "B" and
                // genre "G" with no album give "T (B, G)"; with all three absent, the title is
                // left as "T" with no brackets.
                if (hasAlbum || hasArtist || hasGenre) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasGenre) {
                            title += ", " + genre;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasGenre) {
                            title += ", " + genre;
                        }
                    } else if (hasGenre) {
                        title += genre;
                    }
                    title += ")";
                }
                // The URI is appended only when the item allows sharing it. Example: "T (A)" with
                // a shared URI u gives "T (A) u".
                if (item.isUriShared()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
                s = title;
            } else {
                // In the branch without a title, the URI is used whenever it is non-empty, without
                // checking isUriShared.
                String where = item.getUri();
                if ((where != null) && (where.length() > 0)) {
                    s = item.getUri();
                }
            }
        }

        // A non-empty s is placed into the listening_to format string; an empty s returns "" so
        // callers can test length() and fall back to their own text.
        return s.length() > 0 ? getString(R.string.listening_to, s) : "";
    }

    /**
     * type must be RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM, because
     * getSoundTypeName, used in the failure messages, throws for any other value. Checks run in
     * this order: external storage mounted, playlist present, position valid, not a live stream, and
     * phone service for ringtones only. Each failed check shows a long toast and sends nothing to
     * SetRingtoneService.
     */
    private void setAsSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // External storage is available for setting the ringtone.
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    // The live stream test comes before the phone service test, so a live stream
                    // gets its own message even on a device without telephony.
                    if (audioItem.getTrackType().isLiveStream()) {
                        // We can not set a live stream as a ringtone.
                        String message = getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // Do we have phone service?
                        boolean hasPhoneService = hasPhoneService();
                        // Only TYPE_RINGTONE needs telephony; notification and alarm sounds go
                        // ahead on a device with no phone.
                        if (!hasPhoneService && (type == RingtoneManager.TYPE_RINGTONE)) {
                            // A phone can not be set as the ringtone if it has no phone service.
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Set the ringtone.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            // SetRingtoneService receives the item itself, the playlist folder and
                            // the sound type; its result comes back as a RINGTONE_SET or ERROR
                            // broadcast to ringtoneReceiver, registered in onStart.
                            intent.putExtra(
                                    "com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            intent.putExtra(
                                    "com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        }
                    }
                } else {
                    int id = R.string.error_could_not_get_selected_item;
                    Toast.makeText(this, id, Toast.LENGTH_LONG).show();
                }
            } else {
                int id = R.string.error_no_playlist;
                Toast.makeText(this, id, Toast.LENGTH_LONG).show();
            }
        } else {
            // External storage is not available for setting the ringtone.
            String message = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load "Audio77084_playlist.json", the same file
     * savePlaylist and expandPlaylist write. maxAgemillisecs is forwarded unchanged: onCreate
     * passes 0 while a dialog is being restored and 86400000 (24 h) otherwise, and onRestart
     * passes 86400000. The outcome comes back as a broadcast to playlistManagerReceiver.
     */
    private void loadPlaylist(long maxAgemillisecs) {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.action.LOAD", null, this,
                Audio77084_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77084_playlist.json");
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgemillisecs);
        startService(intent);
    }

    /**
     * Does nothing for a null view. The first call creates the adapter around the current
     * playlist; later calls give the new playlist to the same adapter so the list keeps its
     * adapter and listeners.
     */
    void refreshList(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter listAdapter =
                        new PlaylistAdapter(this, playlist,
                                R.layout.audio_list_row_audio77084);
                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // Restore the previously saved position.
            SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }
            // If the playlist has been loaded and is playing, play it.
            if (pendingServiceSync && (playlist != null) && (audioService != null)) {
                // matches is tested against the service's current playlist, which may be null or
                // another playlist.
                boolean isCurrentPlaylist =
                        playlist.matches(audioService.getPlaylist());
                // Track 0 starts when the service is idle, or when it is active while
                // isCurrentPlaylist is false.
                if (audioService.isIdle() ||
                        (audioService.isActive() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
                // The flag is cleared even when no track was started, so a pending sync is acted
                // on at most once.
                pendingServiceSync = false;
            }
        }
    }

    /**
     * mode must not be null, because a switch on a null enum throws NullPointerException. Every
     * mode other than SHUFFLE shows the "off" icon.
     */
    void updateShuffleIcon(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(
                            this.getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(
                            this.getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(
                            this.getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the order on the local playlist and on the service's playlist, then updates the icon,
     * stores the choice and shows prompt. Menu callers pass a null prompt, so those changes show
     * no toast.
     */
    private void setPlaylistMode(PlayOrder mode, String prompt) {
        // Update the current playlist mode.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service playlist may be a different object from the local one, so it gets the order
        // set on it separately.
        Playlist currentPlaylist =
                (audioService != null) ? audioService.getPlaylist() : null;
        if (currentPlaylist != null) {
            boolean changedPlaylist = true;
            currentPlaylist.setPlayOrder(mode);
            // Switching to shuffle shuffles the local playlist, and calls it on the service
            // playlist only when it does not have the same order. With no local playlist the
            // service playlist is always shuffled.
            if (mode == PlayOrder.SHUFFLE) {
                changedPlaylist = (playlist != null) ? !currentPlaylist.hasSameOrder(playlist) : true;
                if (changedPlaylist) {
                    currentPlaylist.shuffle();
                }
            }
        }
        // The icon is updated even when neither playlist exists, so the shown state follows the
        // stored choice.
        updateShuffleIcon(mode);

        // Persist the new shuffle mode.
        SharedPreferences settings =
                this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity",
                        MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Stored as the enum's name(), which getPlaylistMode reads back through valueOf.
                // Renaming a PlayOrder constant makes existing stored values throw on read.
                // commit() writes synchronously on this thread.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Print prompt if one was supplied.
        if ((prompt != null) && (prompt.length() > 0)) {
            showMessage(prompt);
        }
    }

    /**
     * As with the shuffle icon, a null mode throws in the switch; unknown values fall to the "off"
     * icon.
     */
    void updateRepeatIcon(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(
                            this.getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(
                            this.getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(
                            this.getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(
                            this.getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the local playlist, each only when present, then updates
     * the icon, stores the name under REPEAT_MODE and shows the prompt if any.
     */
    private void setRepeatMode(RepeatMode mode, String prompt) {
        // Update the current repeat mode.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);

        // Persist the new repeat mode.
        SharedPreferences settings =
                this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity",
                        MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // getRepeatMode reads this back through RepeatMode.valueOf, so the stored string
                // has to remain a constant name.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Print prompt if one was supplied.
        if ((prompt != null) && (prompt.length() > 0)) {
            showMessage(prompt);
        }
    }

    /**
     * A null or empty message shows nothing. Otherwise the single reused toast gets the new text
     * and is shown again.
     */
    private void showMessage(String message) {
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
     * Exactly one of the two buttons is visible: pause only when isPlaying is true and the service
     * holds this playlist, play in every other case, including while the service plays some other
     * playlist.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean isPlayingPlaylist = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True if the cache service holds a file for the given URI.
    final boolean isCached(String uri) {
        // The conditions short-circuit, so getFilePath is only called with a bound cache service
        // and a non-empty URI; the existence check touches the file system on the calling thread.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * trackNum is used both as the playlist index and as the adapter position, so the adapter set
     * by refreshList must exist; getListAdapter() returning null here would throw. Without a bound
     * service nothing is started, though the local current index has already moved.
     */
    void playTrack(int trackNum) {

        if (playlist != null) {
            playlist.setCurrentIndex(trackNum);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackNum);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto advance is turned off before the play intent goes out.
            audioService.setAutoAdvance(false);

            // Start service to play the track.
            Intent intent =
                    new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            // TRACK_INDEX carries trackNum to the service together with the action from
            // audioService.getPlayAction().
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", trackNum);
            // The same intent that starts playback is reused for the bind below when no connection
            // exists.
            startService(intent);
            // Clearing the cached title view makes refreshSeekBar look it up again and refill it
            // from audioService.getNowPlayingText().
            trackTitleView = null;
            // Without a connection, the seek bar refresh waits until the service connects;
            // bindPending marks the bind so onStop unbinds it.
            if (!serviceConnected) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    // Hands a new playlist to the audio service, keeping the service's current track.
    void updateServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.checkState();
                // The position carry-over runs only when oldPlaylist.isEqualTo(this.playlist) is
                // false. Even then, when oldPlaylist.matches(newPlaylist) is false the method
                // returns and the service keeps its old playlist.
                if (!oldPlaylist.isEqualTo(this.playlist)) {
                    if (!oldPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The old position is kept unless it is -1 or its item does not match the
                    // service's current item. In that case the service item is searched in
                    // newPlaylist, first as a whole item and then by its URI. -1 stays the not-found
                    // marker throughout.
                    int position = oldPlaylist.getCurrentIndex();
                    if (position == -1 ||
                            !AudioItem.isSame(oldPlaylist.getItem(position), audioService.getCurrentItem())) {
                        // Look up the service's current item in the new playlist.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            position = newPlaylist.indexOf(currentItem);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // isValidIndex(position) guards setCurrentIndex(position), so a -1 or
                    // out-of-range position leaves newPlaylist at its own position.
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // Passes the service's PlaybackState to the new playlist before the swap.
                newPlaylist.setState(audioService.getState());
            }
            // With no old playlist on the service, the new one is handed over without any position
            // or state carry-over.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * The view is looked up on first use and then cached; it stays null, and the text is dropped,
     * if the layout has no time_total.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names for messages; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {

        String s;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                s = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                s = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                s = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return s;
    }

    /**
     * Cached after the first lookup; unlike the seek bar and title, onStop does not clear it.
     */
    void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is recorded before the view lookup, so the text is kept for saving even when the
     * view is not there.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty playlist shell with the folder, stored order, stored repeat mode and this
     * class name, and puts it in the manager's static current slot before starting EXPAND. The
     * intent passes the four resource array ids and the JSON filename. The spinner is shown until
     * hideBusy runs.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio77084_PlaylistManager.class);
        Playlist playlist =
                new PlaylistExpander(this)
                        .setFolder("Audio77084/playlist_510450_442089_77084")
            .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
            .setPlayOrder(this.getPlaylistMode())
            .setRepeatMode(this.getRepeatMode())
            .setClassName(this.getClass().getName())
                                .build();
        // A null build shows a toast and redraws the list with whatever playlist is already held.
        if (playlist != null) {
            Audio77084_PlaylistManager.setCurrentPlaylist(playlist);
            serviceIntent.putExtra(
                    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio77084_track_files);
            serviceIntent.putExtra(
                    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio77084_track_titles);
            serviceIntent.putExtra(
                    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio77084_track_descriptions);
            serviceIntent.putExtra(
                    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio77084_track_types);
            serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                    "Audio77084_playlist.json");
            serviceIntent.putExtra(
                    "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            // Through showBusy, the spinner waits on progressPending when the menu does not yet
            // exist.
            showBusy();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The stored REPEAT_MODE wins, with OFF when the key is absent. A stored string that is not a
     * RepeatMode name makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings =
                this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity",
                        MODE_PRIVATE);
        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Reads the shuffle mode stored by setPlaylistMode and defaults to SEQUENTIAL. As in
     * getRepeatMode, a stored string that is not a PlayOrder name throws.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences settings =
                this.getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity",
                        MODE_PRIVATE);
        if (settings != null) {
            mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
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
     * Records the first visible row and its pixel offset, which refreshList feeds to
     * setSelectionFromTop. Example: row 12 scrolled 30 px above the top saves listIndex 12 and
     * listTop -30. With a playlist it also stores its state name and current index.
     */
    private void savePosition() {
        int index = this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(0);
        // An empty list has no child 0, so the offset falls back to 0.
        int top = (view == null) ? 0 : view.getTop();

        // Save our position in the playlist.
        SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are on disk before onPause or the
                // refresh item goes on.
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists and it matches the service's playlist.
     * The broadcast handling, the seek bar and the prev and next buttons all branch on it.
     */
    final boolean isPlayingThisPlaylist() {

        boolean isPlaying;

        // Is this playlist playing?
        isPlaying = (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));

        return isPlaying;
    }

    /**
     * Needs both the timer and the time view. After stop(), the time view is set visible so it does
     * not stay in whatever state the blinking left it.
     */
    void stopTimeBlinking() {
        if ((progressTimer != null) && (currentTimeView != null)) {
            progressTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the TelephonyManager is unavailable. PHONE_TYPE_NONE, the value on devices
     * without a radio, makes it false.
     */
    private boolean hasPhoneService() {
        boolean hasPhoneService = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            hasPhoneService = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasPhoneService;
    }

    /**
     * The share text comes from these sources in priority order. First the service's now playing
     * text and current item when it has a track. Next the current item of this playlist, when its
     * position is not -1. Last the application name from ThemeHelper. A title equal to
     * R.string.no_track is not shared.
     */
    private Intent createShareIntent() {
        String text = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) &&
                    (title.length() > 0) &&
                    !(title.equals(getString(R.string.no_track)))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            // The URI is added only for items that share it. When the title was empty or equal to
            // no_track, the text ends up as the bare URI.
            if ((item != null) && item.isUriShared()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            // A playlist is available.
            AudioItem item = playlist.getCurrentItem();
            text = describeItem(item);
        }
        // If we have no audio item,
        // create default share text that acknowledges the application.
        if (text.length() == 0) {
            // The fallback names the activity title for this theme, so the share text is never
            // empty.
            text = getString(R.string.listening_to,
                    ThemeHelper.getActivityTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        return shareIntent;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view. Until onCreateOptionsMenu has set
     * refreshMenuItem, it only raises progressPending, and onCreateOptionsMenu calls it again.
     */
    private void showBusy() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Puts the bar at 0 and the current time label at "0:00"; the total time label is not changed.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * progressPending is cleared even when there is no menu item, so a spinner that was only
     * requested is dropped as well.
     */
    final void hideBusy() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Looks the seek bar up again on every call because onStop clears the cached reference. The
     * bar is enabled only when isPlayingThisPlaylist holds. The max and the total label come from
     * getDuration() and the progress from getPosition(); -1 from either shows "0:00".
     * progressUpdater is posted 1000 ms ahead only while the service is playing.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean isPlayingPlaylist = (audioService != null) && isPlayingThisPlaylist();
            if (isPlayingPlaylist) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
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
                    if (isPlaying) {
                        // progressUpdater is posted on the bar itself, so it runs on the UI
                        // thread.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each refresh, replacing the old one.
                seekBar.setOnSeekBarChangeListener(
                        new LegacyPlaybackSeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist goes into the manager's static slot before the SAVE intent starts, and uses the
     * same JSON filename that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent("com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.action.SAVE", null,
                this, Audio77084_PlaylistManager.class);
        serviceIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
                "Audio77084_playlist.json");
        Audio77084_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Starts progressTimer, which runs BlinkIndicatorTask3; stopTimeBlinking undoes it.
     */
    void startTimeBlinking() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * Shows the stored shuffle and repeat modes and the play or pause button.
     */
    void syncControls() {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
        updatePlayButtons(audioService != null && audioService.isPlaying());
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    static void updateServiceState(Audio77084 activity) {
        // Called with the activity rather than on it, and the new task keeps the activity in its
        // activity field. A pass still running is cancelled with interruption allowed.
        if (activity.playlistTask != null) {
            activity.playlistTask.cancel(true);
        }
        activity.playlistTask = new PlaylistCacheTask();
        activity.playlistTask.activity = activity;
        activity.playlistTask.execute();
    }

    /**
     * Forgets the track information of the last dialog before new information is filled in.
     */
    static void resetTrackInfo(Audio77084 activity) {
        activity.trackInfoTitle = null;
        activity.trackInfoArtist = null;
        activity.trackInfoAlbum = null;
        activity.trackInfoYear = null;
        activity.trackInfoShoutcast = null;
        activity.trackInfoDescription = null;
    }

    /**
     * The track information fetch is over: drops its task and track.
     */
    static void refreshTrackInfoViews(Audio77084 activity) {
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
    }

    /**
     * A new track information dialog opens scrolled to the top.
     */
    static void updateTrackInfoText(Audio77084 activity) {
        activity.trackInfoScrollY = 0;
    }

    /* ================================================== */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only passes the result on to the superclass; this activity starts nothing for a result
        // itself.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * LifecycleHelper.onBackPressed runs before the superclass handles the back press.
     */
    @Override
    public void onBackPressed() {
        // The helper runs before super.onBackPressed, which may finish the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Unlike playTrack, the play button does not turn off auto advance. It resumes
                    // at the local current index, or 0 without a playlist, and passes PLAYER_TYPE
                    // 0.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent =
                            new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this playlist, the service moves to the previous track.
                // Otherwise only the local index moves, and the adapter is told to redraw so the
                // current row marker follows.
                if (isPlayingThisPlaylist()) {
                    Intent intent =
                            new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent =
                            new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between the two orders: SEQUENTIAL becomes SHUFFLE, and any other stored
                // order becomes SEQUENTIAL.
                PlayOrder mode = this.getPlaylistMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode mode = this.getRepeatMode();
                // Cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, then ALL_TRACKS back to OFF,
                // each with its own toast.
                switch (mode) {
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        int code = item.getItemId();
        if (code != -1) {
            int type = item.getGroupId();
            // listOffset is added here, as it was in onCreateContextMenu, to turn the list
            // position back into a playlist index.
            int position = code + listOffset;
            switch (type) {
                case 1:
                    // Set as ringtone.
                    if (ringtoneAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    // Set as notification sound.
                    if (notificationAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    // Set as alarm sound.
                    if (alarmAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // Share the track.
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                // Create text that describes the selected track.
                                String text = describeItem(audioItem);
                                // describeItem returns "" only when the item has neither a title
                                // nor a non-empty URI.
                                if (text.length() == 0) {
                                    // The selected track has no description.
                                    // Create default share text that
                                    // acknowledges the application.
                                    text = getString(R.string.listening_to,
                                            ThemeHelper.getActivityTitle(this, themeId));
                                }

                                // Create an intent to share the text.
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                int id = R.string.error_could_not_get_selected_item;
                                Toast.makeText(this, id, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            int id = R.string.error_no_playlist;
                            Toast.makeText(this, id, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 6:
                    // Show track info.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // trackInfoItem has to be set before showDialog(3), because
                            // onPrepareDialog for that id reads it to pick and start a loader and
                            // shows an error toast when it is null.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    // Download the track and play it.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Offered only for downloadable items that are not live streams. With the
                        // cache service bound it is called directly; otherwise the same request
                        // goes out as a DOWNLOAD intent with AUTOPLAY true.
                        if ((audioItem != null) && audioItem.isDownloadable() &&
                                !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent =
                                        new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    // Download the track without playing it.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && audioItem.isDownloadable() &&
                                !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent =
                                        new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs a bound cache service; unlike download and delete, there is
                    // no intent fallback.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                // Groups 14 and 15 both start the chosen track through playTrack.
                case 14:
                    playTrack(position);
                    break;

                case 15:
                    playTrack(position);
                    break;

                case 16:
                    // Pause the track.
                    if ((audioService != null) && (playlist != null)) {
                        boolean isPlayingTrack = playlist.matches(audioService.getPlaylist());
                        // Pause, stop and the service part of rewind apply only when the service
                        // holds this playlist and position is its current index.
                        if (isPlayingTrack &&
                                playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            Intent intent =
                                    new Intent(audioService.getPauseAction(), null, this,
                                            audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17:
                    // Stop the track.
                    if ((audioService != null) && (playlist != null)) {
                        boolean isPlayingTrack =
                                playlist.matches(audioService.getPlaylist());
                        if (isPlayingTrack &&
                                playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            Intent intent =
                                    new Intent(audioService.getStopAction(), null, this,
                                            audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 18:
                    // Rewind the track to its start.
                    boolean update = false;
                    // With no service or no playlist, this group does nothing and the list is not
                    // redrawn.
                    if ((audioService != null) && (playlist != null)) {
                        boolean isPlayingTrack =
                                playlist.matches(audioService.getPlaylist());
                        if (isPlayingTrack &&
                                playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            // The playing track is sought to 0, and setProgress(..., 0) is
                            // also called for the row when the cache service is bound. For any
                            // other row only that cache call is made, so without the cache service
                            // nothing changes. The list is redrawn only when something was done.
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            update = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            update = true;
                        }
                        if (update) {
                            BaseAdapter listAdapter =
                                    (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    // Delete the cached track.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                // Without a bound cache service, the delete goes out as a DELETE
                                // intent carrying the item's URI.
                                Intent intent =
                                        new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Sets up the controls, theme and list, restores the saved fields, then either loads a saved
     * playlist, builds the fixed one, or starts neither when the manager is loading or expanding
     * holds. The service is not bound here; onStart does that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub. Setting the inflated id to NO_ID lets the
        // inflated view keep the id from its own layout, so the later findViewById calls find its
        // children.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);
            View controlsView = musicControls.inflate();
            if (controlsView == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // parseColor may throw for a bad string; the exception is ignored and the
                        // title keeps its layout color.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Ignore exception caused by invalid color string.
                    }
                }
            }
        }

        // The buttons and indicator boxes all use this activity as listener, and onClick tells
        // them apart by view id.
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

        View shuffle = findViewById (R.id.indicator_shuffle_box);
        if (shuffle != null) {
            shuffle.setOnClickListener (this);
        }

        View repeat = findViewById (R.id.indicator_repeat_box);
        if (repeat != null) {
            repeat.setOnClickListener (this);
        }

        ///////////////
        // Theme methods
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper
                    .setupActionBar(actionBar, false, adHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        // The list is registered here so a long press builds the menu in onCreateContextMenu.
        this.registerForContextMenu(list);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // The ARGB value has alpha 0x7F of 0xFF, about half opaque, over dark grey.
            frosting.setBackgroundColor(0x7F333333);
        }

        /////////////
        // Restore state.
        boolean showingDialog = false;
        // Everything restored here was written in onSaveInstanceState under the same keys.
        if (savedInstanceState != null) {

            // Restore whether or not we were showing the track info dialog.
            trackInfoShowing =
                    savedInstanceState.getBoolean("ShowingTrackInfo");

            // Restore any track info that was being gotten.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            // Track info being shown or still being gotten.
            showingDialog = (trackInfoItem != null) || trackInfoShowing;

            // Restore track info subfields.
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            // Restore the amount of scrolling for the track info dialog.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore text to show in the status area.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored text goes through setTrackTitle so the view shows it and statusText
                // keeps it.
                setTrackTitle(statusText);
            }

            // Restore whether or not the action bar progress
            // is supposed to be shown.
            progressPending =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");

            // Restore whether or not the action bar refresh icon item is visible.
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");

            // Restore whether it's okay to expand the playlist.
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingServiceSync = false;
        // When the manager is neither loading nor expanding, this activity starts the work itself.
        // An expandable playlist is loaded from the saved file; otherwise the fixed playlist is
        // built from the resource arrays at once.
        if (!(Audio77084_PlaylistManager.isLoadingOrExpanding(this))) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Audio77084_track_types,
                            R.array.Audio77084_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // A saved playlist may be up to one day old, unless a dialog is being restored.
                long maxAge = (showingDialog ? 0 : 86400000L);
                this.loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(this)
                        .setFolder("Audio77084/playlist_510450_442089_77084")
                        .setTracks(this,
                                R.array.Audio77084_track_files,
                                R.array.Audio77084_track_titles,
                                R.array.Audio77084_track_descriptions,
                                R.array.Audio77084_track_types)
                        .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                        .setPlayOrder(this.getPlaylistMode())
                        .setRepeatMode(this.getRepeatMode())
                        .setClassName(this.getClass().getName())
                                        .build();
                // The playlist exists at once here, so the list is filled without waiting for a
                // broadcast.
                refreshList(list);
            }
        } else {
            // On a first creation the flags are computed from the resources; on recreation the
            // values restored from the bundle are kept.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Audio77084_track_types,
                                R.array.Audio77084_track_files);
                refreshNeeded = playlistExpandable;
            }

            // Shows the spinner when the manager is expanding. progressPending
            // defers it until the menu exists.
            if ((Audio77084_PlaylistManager.isExpanding(this))) {
                showBusy();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ServiceHelper.initialize(this);

        // The cast assumes the window service returns a WindowManager, as the platform does.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);
        Playlist playlist;
        AudioItem selectedItem;

        // The cast holds for menus coming from the registered list view, which supplies
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position;
        int index = position + listOffset;

        playlist = this.playlist;
        if ((playlist != null) && playlist.isValidIndex(index)) {
            selectedItem = playlist.getItem(index);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                // Track info is offered only when the row has an item; the header then uses the
                // item's title.
                menu.add(
                        6,
                        position,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs phone service, the same condition setAsSound checks.
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(
                        1,
                        position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(
                        2,
                        position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(
                        3,
                        position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(
                        4,
                        position,
                        0,
                        R.string.audio_context_menu_share);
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
                // Track info dialog.
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog and onSaveInstanceState need the same
                // inflated view after the dialog is created.
                trackInfoView =
                        inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new LegacyClearFlagOnClick(this))
                        .setOnCancelListener(
                                new LegacyClearFlagOnCancel(this));
                dialog = builder.create();
                break;

            case 3:
                // Progress dialog while track info is being gotten.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to LegacyCancelMetadataTaskListener with
                // this activity.
                progressDialog.setOnCancelListener(
                        new LegacyCancelMetadataTaskListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getSupportMenuInflater();

        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    // The provider keeps its chooser history in this file.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showBusy();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * LifecycleHelper.onDestroy runs before the superclass. The info task is cancelled with
     * interruption allowed, and the background image drops both drawables so they are not held after the
     * activity is gone.
     */
    @Override        // Android interface for activity.
    protected void onDestroy() {

        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        // progressTimer is a field initialised at construction, so it can be stopped without a
        // null check.
        progressTimer.stop();
        // Later callbacks that reach this activity find audioService null, and each use checks for
        // that.
        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {

        // Rows map to playlist indices by adding listOffset; a negative result is not played.
        int index = position + listOffset;
        if (index >= 0) {
            // Play the clicked track.
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * The shuffle items return false after setting the mode, so ThemeHelper and the superclass
     * still see them. The repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        switch (itemId) {

            case R.id.refresh:
                // The position is saved first so refreshList can restore the scroll after the
                // expanded playlist comes back.
                savePosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent =
                            new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;

            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlayOrder.SHUFFLE, null);
                result = false;
                break;

            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                } else {
                    result = false;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                    // The jump needs a current track on the service, this playlist as the
                    // service's playlist, and a valid local index. In every other case the
                    // no_current_track toast is shown and the item still counts as handled.
                    if (audioService != null && audioService.hasCurrentTrack() && playlist.matches(audioService.getPlaylist())
                            && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        result = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                result = true;

                break;

            default:
                result = false;
                break;
        }

        // An item not handled here goes to ThemeHelper first and only then to the superclass.
        if (result) {
            // We handled the menu selection.
        } else {
            result = ThemeHelper.onOptionsItemSelected(this, item);
            if (!result) {
                // Give the superclass a crack at the menu selection.
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();

        // The list position is written on each pause, after the superclass has run.
        this.savePosition();
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (trackInfoShowing) {
                if (trackInfoView != null) {
                    TextView titleText =
                            (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // A missing or empty title shows track_has_no_title instead of an empty
                        // line.
                        if ((trackInfoTitle != null) &&
                                (trackInfoTitle.length() > 0)) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(
                                    getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading =
                            trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine =
                            trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText =
                            (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null &&
                            trackInfoArtist.length() > 0) {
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
                    View albumHeading =
                            trackInfoView.findViewById(R.id.album_heading);
                    View albumLine =
                            trackInfoView.findViewById(R.id.album_line);
                    TextView albumText =
                            (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null &&
                            trackInfoAlbum.length() > 0) {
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
                    View yearHeading =
                            trackInfoView.findViewById(R.id.year_heading);
                    View yearLine =
                            trackInfoView.findViewById(R.id.year_line);
                    TextView yearText =
                            (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null &&
                            trackInfoYear.length() > 0) {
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
                    View shoutcastHeading =
                            trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine =
                            trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText =
                            (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null &&
                            trackInfoShoutcast.length() > 0) {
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
                    View descriptionHeading =
                            trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine =
                            trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText =
                            (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null &&
                            trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll task is posted rather than run at once, so it runs
                                // after the view has been laid out.
                                scrollView.post(new LegacyScrollToLineTask (this, scrollView));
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
            }
        } else if (id == 3) {
            if (trackInfoItem != null) {
                AudioItem audioItem = trackInfoItem;
                // The loader depends on the item. StreamInfoTask on the URI is used for a live
                // stream, MetadataLoadTask on an asset file descriptor for an asset, and
                // RemoteInfoTask on the URI otherwise. The running task is kept in trackInfoTask so
                // onDestroy can cancel it.
                if (audioItem.getTrackType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    StreamInfoLoadedCallback2 callback =
                            new StreamInfoLoadedCallback2(this, audioItem);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(audioItem.getUri());
                } else {
                    trackInfoItem = audioItem;
                    LegacyTrackInfoLoadedCallback callback =
                            new LegacyTrackInfoLoadedCallback(this, audioItem);

                    if (audioItem.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;
                        try {
                            final String fromFolder = audioItem.getUri();
                            // Without a playlist the fixed folder is used. Example: folder "F" and
                            // URI "a.mp3" open "F/a.mp3"; a null or empty folder opens the URI
                            // alone.
                            String folder = playlist != null ? playlist.getFolder()
                                    : "Audio77084/playlist_510450_442089_77084";
                            String filename = (folder != null) && !("".equals (folder)) ?
                                    folder + '/' + fromFolder :
                                    fromFolder;
                            // openFd throws IOException when the asset cannot be opened, for
                            // example when it is missing; the catch then clears the task and item
                            // and posts LegacyShowTrackInfoTask.
                            AssetFileDescriptor afd = getAssets ().openFd (filename);
                            task.execute (afd);
                        } catch (IOException e) {
                            e.printStackTrace ();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                LegacyShowTrackInfoTask showTrackInfo =
                                        new LegacyShowTrackInfoTask (this, audioItem);
                                handler.post(showTrackInfo);
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else if (handler != null) {
                // With no item to fetch, an error toast task is posted instead.
                handler.post(new LegacyTrackInfoErrorToast (this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = null;

        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu settingsMenu =
                    item.getSubMenu();
            if (settingsMenu != null) {
                // Check the current shuffle mode.
                PlayOrder shuffleMode =
                        this.getPlaylistMode();
                // Any stored order other than SEQUENTIAL checks the "on" entry.
                int menuItemId = (shuffleMode == PlayOrder.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleItem =
                        settingsMenu.findItem(menuItemId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu settingsMenu =
                    item.getSubMenu();
            if (settingsMenu != null) {
                // Check the current repeat mode.
                int menuItemId = R.id.repeat_mode_off;
                RepeatMode repeatMode =
                        this.getRepeatMode();
                switch (repeatMode) {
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
                MenuItem repeatItem =
                        settingsMenu.findItem(menuItemId);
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
        // Only expandable playlists are refreshed on restart. EXPANDED triggers a new expand,
        // SAVED reloads the file with a one-day age limit, and any other status changes nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            // Promptly reexpand the playlist if necessary.
            PlaylistStatus status =
                    Audio77084_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload the playlist.
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here; onResume applies it once the list and its adapter
        // are set up.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only records the flag; the retained object itself comes from the superclass.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The list state is kept in the field as well as in the bundle.
        listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // If we were gettting track info,
        // then save the track info item so that we can restore it.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        // Persist whether or not the track info dialog is showing.
        outState.putBoolean("ShowingTrackInfo", trackInfoShowing);

        // Save track info dialog scroll position.
        if (trackInfoShowing &&
                (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // Persist track info we have for the current track.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Persist whether or not the action bar progress
        // is supposed to be shown.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);

        // Persist whether or not to show the action bar refresh icon item.
        outState.putBoolean("NeedRefreshAction", refreshNeeded);

        // Persist whether or not we are allowed to refresh the playlist.
        outState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);

        // Persist what we are storing in the status text area.
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {

        super.onStart();

        LifecycleHelper.onStart(this);

        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);

        streamType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service.
        if (!serviceConnected && !bindPending) {
            // bindPending is set before the bind so onStop unbinds even a connection that has not
            // come back yet.
            bindPending = true;
            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            // The bind intent carries the START action and PLAYER_TYPE 0, the same player type the
            // play button sends.
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!serviceBound) {
            serviceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register to receive audio service state changing broadcasts.
        if (serviceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new Audio77084AudioServiceReceiver(this);
            if (serviceReceiver != null) {
                registerReceiver(serviceReceiver, filter);
            }
        }

        // Register to receive ringtone status broadcasts.
        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio77084SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Register to receive playlist save/load broadcasts.
        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77084.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio77084PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // bindService answers asynchronously, so on a first start audioService is still null here
        // and the bar stays disabled until it is refreshed again.
        refreshSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is saving or expanding. Then cancels
     * playlistTask, unbinds, unregisters the receivers and drops the cached views, so onStart can
     * redo all of it.
     */
    @Override
    protected void onStop() {

        super.onStop();

        if (playlistExpandable) {
            // The save is skipped while the manager is already saving or expanding.
            if (!(Audio77084_PlaylistManager.isSavingOrExpanding(this))) {
                savePlaylist();
            }
        }

        if (playlistTask != null) {
            playlistTask.cancel(true);
            playlistTask = null;
        }

        // Track whether we're bound to the audio service.
        if (serviceConnected || bindPending) {
            // A completed or still pending connection is unbound. bindPending is cleared with it so
            // the next onStart binds again.
            unbindService(audioConnection);
            // Both flags are cleared together so the next onStart binds again.
            serviceConnected = false;
            bindPending = false;
        }
        if (serviceBound) {
            unbindService(cacheConnection);
            serviceBound = false;
        }

        if (serviceReceiver != null) {

            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // These views are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;

        // Any spinner or pending spinner request ends with the stop.
        hideBusy();

        LifecycleHelper.onStop(this);
    }

    @Override        // Android interface for activity.
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
