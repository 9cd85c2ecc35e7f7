/*
 * Shows the Audio77100 track list and controls playback by sending intents to a bound
 * AudioService, with a second binding to AudioCacheService for downloads, cancels and cache
 * deletes. The playlist is either built at once from resource arrays or, when those arrays are
 * expandable, loaded, expanded and saved by Audio77100_PlaylistManager, whose result broadcasts
 * reach a receiver registered in onStart. Buttons, list taps and both menus turn into service
 * intents or into changes to the local playlist cursor and play modes. Shuffle and repeat are kept
 * in the shared AudioActivity preferences, while scroll position and player state go to the
 * activity's own preferences. Bindings and receivers last from onStart to onStop.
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

public class Audio77100 extends SherlockListActivity implements View.OnClickListener {
    private static boolean defaultFlag = true;
    /**
     * Static, so one instance serves every Audio77100; onCreate only asks it whether the action
     * bar home button acts as up for the "list" screen.
     */
    private static HomeUpHelper themeHelper = new HomeUpHelper();
    /**
     * Registered in onStart and unregistered in onStop; a null value means no registration is
     * active, which keeps onStart from registering it twice.
     */
    private Audio77100PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Holds the current CacheRefreshTask20 so that resetCacheState and onStop can cancel it before
     * it is replaced or the activity stops.
     */
    private CacheRefreshTask20 loadTask;
    /**
     * Inflated by onCreateDialog for dialog 2 and kept so that onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, saved as TrackInfoScrollY and restored in
     * onCreate; resetTrackInfoScroll puts it back to 0.
     */
    int trackInfoScrollY;
    /**
     * These six strings feed dialog 2 and travel through the saved bundle, so a recreated activity
     * can show the same track info; a null or empty value hides that row of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. Context group 6 sets it, onPrepareDialog reads it for
     * dialog 3 and onSaveInstanceState stores it as GettingTrackInfo, which later makes onCreate
     * load the playlist with max age 0.
     */
    AudioItem trackInfoItem;
    /**
     * Running info task started by onPrepareDialog; onDestroy cancels it, and an asset open
     * failure clears it.
     */
    InfoTask currentTask;
    /**
     * True when the track arrays are expandable; the playlist then goes through
     * Audio77100_PlaylistManager, onRestart reloads or re-expands it and onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Cleared in onCreate and by clearPlaylistRefresh; when true, the next refreshList that has
     * both a playlist and a service may start track 0, and then clears the flag.
     */
    boolean needsPlaylistRefresh;
    private boolean configurationChanging;
    /**
     * List state read in onRestoreInstanceState and applied in onResume, which runs afterwards,
     * then dropped so it is applied only once.
     */
    private Parcelable savedListState;
    /**
     * Refresh action item; null before the menu exists or when the item was removed.
     * showRefreshProgress and hideRefreshProgress test it before touching the action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while a refresh spinner is owed but no menu item exists yet; onCreateOptionsMenu shows
     * it once the item is found. It is saved as StartProgressWhenActionReady.
     */
    private boolean progressVisible;
    /**
     * Keeps the refresh item in the options menu; it is set only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog is up; onPrepareDialog fills dialog 2 only when it is true,
     * and onCreate passes max age 0 to loadPlaylist when it was true.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes, and subtracted again when
     * goto_current_track selects a row.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistLoader deferredAction;
    /**
     * Looked up anew by refreshSeekBar and nulled in onStop, so a view cached before a stop is
     * looked up again.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle, saved as StatusText and put back on the title view in
     * onCreate.
     */
    String statusText;
    AudioService audioService;
    private Audio77100AudioServiceReceiver audioServiceReceiver;
    /**
     * Stores the result of bindService, so true means the bind request was accepted, not that the
     * connection callback has run; onStop unbinds only when it is true.
     */
    boolean cacheServiceConnected;
    AudioCacheService audioCacheService;
    private Audio77100SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not yet read; onCreate asks ThemeHelper for the theme once and keeps it.
     */
    int themeIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and reused for every later message.
     */
    private Toast toast = null;
    /**
     * Binding flags: serviceBinding is set before bindService, so onStart does not bind again
     * while a bind is pending, and onStop unbinds when either flag is set.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches, all true here; they gate the context menu groups 1 to 4 and, for
     * shareProviderEnabled, the share action provider in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, so runnables posted to it run on the UI
     * thread; onPrepareDialog posts its fallback and error runnables here.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * The same connection objects are passed to bindService in onStart or playTrack and to
     * unbindService in onStop, which Android needs to match the bindings.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection20(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection56(this);
    /**
     * Wraps BlinkIndicatorRunnable3; startBlinking starts it, while stopBlinking and onDestroy
     * stop it.
     */
    ProgressTimer repeatHelper = new ProgressTimer(new BlinkIndicatorRunnable3(this));
    /**
     * Posted on the seek bar with a 1000 ms delay by refreshSeekBar while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable28(this);

    /**
     * Static wrapper so other classes in the package can format milliseconds through
     * TimeFormatter.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Formats a track for sharing, for example title "T", album "A", no artist, year "1999" gives
     * "T (A, 1999)". Items whose isUriShared() is true get " " plus the URI appended. With an empty
     * title the URI alone is used, without the bracket part, and a null item gives an empty
     * string. A non-empty result is wrapped in R.string.listening_to.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text;
        if (audioItem != null) {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum;
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }
                boolean hasArtist;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }
                boolean hasYear;
                if (year != null && year.length() > 0) {
                    hasYear = true;
                } else {
                    hasYear = false;
                }
                // Example: title "T", no album, artist "B", year "2001" takes the artist branch
                // and gives "T (B, 2001)"; with no album, artist or year the title stays bare.
                if (hasAlbum || hasArtist || hasYear) {
                    String details = text + " (";
                    if (hasAlbum) {
                        details = details + album;
                        if (hasArtist) {
                            details = details + ", " + artist;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasArtist) {
                        details = details + artist;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                if (audioItem.isUriShared()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // Empty text yields an empty result instead of a bare listening_to line, so callers test
        // for length 0 and supply their own fallback.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, valid index, not a
     * live stream, and telephony present for a phone ringtone. Each failure shows a long toast
     * (duration Toast.LENGTH_LONG) and starts no service. ringtoneType must be RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM, because
     * getRingtoneTypeName throws for anything else on the two error paths that name the type.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state ends at the
        // no-storage toast, which names the ringtone type.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem;
                // The index check comes first, so an out-of-range position becomes the
                // could-not-get-item toast instead of reaching getItem.
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the type travel as extras;
                        // setRingtoneReceiver, registered in onStart, listens for the RINGTONE_SET
                        // and ERROR actions.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to read Audio77100_playlist.json, passing maxAgeMillis through
     * unchanged. Callers pass 86400000 (24 h) or 0. The answer arrives asynchronously as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in Audio77100PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.action.LOAD", null, this,
                Audio77100_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77100_playlist.json");
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Installs a PlaylistAdapter on the first call and afterwards swaps the playlist into the
     * existing adapter, then restores the scroll position saved by savePlaybackState. A null
     * listView makes it do nothing. A pending needsPlaylistRefresh is consumed here.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77100));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // getPreferences is the activity's private file, separate from the shared
            // AudioActivity file that holds the play modes.
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null) {
                int listIndex = sharedPreferences.getInt("listIndex", 0);
                int listTop = sharedPreferences.getInt("listTop", 0);
                // With nothing saved both values are 0, which puts row 0 at the top of the list.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (needsPlaylistRefresh && playlist != null && audioService != null) {
                boolean playlistMatches = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||, so playback restarts at track 0 when the service is
                // idle, or when it is active on a different playlist; an active service already on
                // this playlist keeps going.
                if (audioService.isIdle() || audioService.isActive() && !playlistMatches) {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so the check runs once per request.
                needsPlaylistRefresh = false;
            }
        }
    }

    /**
     * Static path to the private refreshList for other classes in the package.
     */
    static void refreshListView(Audio77100 audio, ListView listView) {
        audio.refreshList(listView);
    }

    /**
     * playOrder must not be null, since a switch on a null enum throws NullPointerException; any
     * value but SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the local playlist and to the service's playlist, updates the icon,
     * persists the choice and toasts an optional message. Either playlist may be absent.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            // If the service's list already has the same order as the freshly shuffled local one
            // it is left alone; otherwise, or with no local playlist, it is shuffled on its own.
            if (playOrder == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        // commit writes synchronously, so getShuffleMode reads the new PLAYLIST_MODE right away.
        SharedPreferences sharedPreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        // Menu callers pass null, so only the indicator taps show a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * repeatMode must not be null; values other than ONE_TRACK and ALL_TRACKS show the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the local playlist independently, since either may be
     * absent, then updates the icon and stores REPEAT_MODE, which getRepeatMode reads back.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences sharedPreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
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
     * Reuses one short Toast (duration Toast.LENGTH_SHORT), so repeated mode taps replace its text instead of
     * stacking separate toasts.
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
     * Shows exactly one of play and pause. Pause appears only when playing is true and the service
     * holds this playlist, so a service playing some other list still shows play here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        if (playing && isPlaylistServicePlaying()) {
            showPause = true;
        } else {
            showPause = false;
        }
        // Both buttons are looked up on first use and cached.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean shouldRefreshOnPlay() {
        return true;
    }

    /**
     * True only with the cache service bound, a non-empty uri and an existing file at the path the
     * service gives for that uri.
     */
    static boolean isTrackCached(Audio77100 audio, String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Moves the local cursor, hands the playlist to the service with auto advance off and starts
     * the play action for index.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Needs a list adapter to be installed; with no bound service only the local cursor moves
        // and nothing plays.
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoAdvance(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes refreshSeekBar look it up again and set the
            // service's now playing text.
            trackTitleView = null;
            // Without a connection the same play intent is also used to bind; serviceBinding is
            // set first so onStart does not bind again.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Hands playlist to the service after carrying over the service's current position and state.
     * When the service holds a different playlist that does not match the new one, it returns and
     * the service is left untouched. With no service playlist the new one is passed straight on.
     */
    static void syncServicePlaylist(Audio77100 audio, Playlist playlist) {
        if (audio.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isEqualTo(audio.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service's index is trusted only when its item is the service's current
                    // item; otherwise the current item is searched in the new playlist, first as
                    // an item and then by URI. Example: service index 3 holding another track,
                    // current track found at 7 in the new list, so the cursor becomes 7.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A -1 or out-of-range result leaves the new playlist's cursor unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Runs for equal and matching playlists alike, so the new list takes over the
                // service's player state.
                playlist.setState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(playlist);
            audio.audioService.refresh();
        }
    }

    static void updatePlayPause(Audio77100 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    /**
     * Looks up the total time view on first use and caches it.
     */
    private void setTotalTimeText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    static boolean isSeekBarRequired() {
        return false;
    }

    /**
     * 1, 2 and 4 are RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM.
     * onContextItemSelected maps menu group 3 to TYPE_ALARM.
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

    private void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Always returns null after clearing the field.
     */
    static AudioItem clearTrackInfoItem(Audio77100 audio) {
        audio.trackInfoItem = null;
        return null;
    }

    /**
     * statusText is stored even when no title view is found, so onSaveInstanceState still keeps
     * the text.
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

    static boolean isCacheListRefreshEnabled() {
        return false;
    }

    /**
     * Zeros the saved dialog scroll and always returns 0.
     */
    static int resetTrackInfoScroll(Audio77100 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Forgets the track information of the last dialog before new information is filled in.
     */
    static void clearTrackInfo(Audio77100 audio) {
        audio.trackInfoTitle = null;
        audio.trackInfoArtist = null;
        audio.trackInfoAlbum = null;
        audio.trackInfoYear = null;
        audio.trackInfoShoutcast = null;
        audio.trackInfoDescription = null;
    }

    /**
     * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
     * either service connects or the cache service goes away. A pass still running is cancelled.
     */
    static void resetCacheState(Audio77100 audio) {
        if (audio.loadTask != null) {
            // cancel(true) may interrupt the running task; the new task gets its activity before
            // execute, so it never runs without one.
            audio.loadTask.cancel(true);
        }
        audio.loadTask = new CacheRefreshTask20();
        audio.loadTask.activity = audio;
        audio.loadTask.execute();
    }

    /**
     * Builds an empty playlist shell from the folder and the stored modes, hands it to the manager
     * and asks it to expand the track arrays and save the result to Audio77100_playlist.json,
     * showing the refresh spinner meanwhile. If the shell cannot be built, a long toast shows and
     * the list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio77100_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setFolder("Audio77100/playlist_510450_442089_77100")
                .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setClassName(getClass().getName()).build();
        if (newPlaylist != null) {
            // The shell goes through a static setter, not the intent, and is set before
            // startService so it is in place when the request is sent.
            Audio77100_PlaylistManager.setLoadedPlaylist(newPlaylist);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio77100_track_files);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio77100_track_titles);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio77100_track_descriptions);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio77100_track_types);
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77100_playlist.json");
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Always returns null after dropping the task reference.
     */
    static InfoTask clearCurrentTask(Audio77100 audio) {
        audio.currentTask = null;
        return null;
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF; valueOf throws IllegalArgumentException for a stored
     * name that is not a RepeatMode. The playlist, service and OFF fallbacks are reached only when
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same pattern as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and the top pixel offset of the first child. Example: row 5
     * first with its top 12 px above the list gives listIndex 5 and listTop -12, which refreshList
     * feeds back to setSelectionFromTop. Player state and current track are stored only when there
     * is a playlist.
     */
    private void savePlaybackState() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // An empty list has no child 0, so the offset falls back to 0.
        int top = firstChild == null ? 0 : firstChild.getTop();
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

    static void setCurrentTime(Audio77100 audio, String text) {
        audio.setCurrentTimeText(text);
    }

    /**
     * True when the service is bound and its playlist matches this one; it does not check whether
     * audio is actually playing.
     */
    final boolean isPlaylistServicePlaying() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Stops the blink timer and forces the time view visible, so it does not stay hidden if the
     * timer stopped mid-blink; does nothing unless both exist.
     */
    static void stopBlinking(Audio77100 audio) {
        if (audio.repeatHelper != null && audio.timeCurrentView != null) {
            audio.repeatHelper.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE gives false.
     * "phone" is Context.TELEPHONY_SERVICE.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now playing text unless it equals the no_track string, then appends
     * the current URI for items that share it. Without a current service track, the playlist's
     * current item is described through buildNowPlayingText; if nothing yields text, the activity
     * title goes into listening_to.
     */
    private Intent createShareIntent() {
        String text = "";
        // This branch does not check that the service's playlist is this one.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShared()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, ThemeHelper.getActivityTitle(this, themeIndex)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * With the item present the spinner shows at once and the pending flag clears; otherwise the
     * flag tells onCreateOptionsMenu to show it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    /**
     * Sets the seek bar to 0 and the time to 0:00, looking the seek bar up first if it is not
     * cached.
     */
    static void resetSeekBar(Audio77100 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTimeText("0:00");
    }

    /**
     * Clears the pending flag even when no menu item exists, so a later onCreateOptionsMenu shows
     * no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * Re-reads the seek bar on every call. It is enabled only when the service holds this
     * playlist; then max and progress come from the service, and a position or duration of -1
     * shows as 0:00. While playing, seekUpdater is posted for one second later. The listener and
     * the play and pause buttons are refreshed on each call.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistServicePlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is set only when the view is not cached, which is the case after
                    // playTrack or onStop drop it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener12(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the current playlist over through the static setter before sending SAVE for
     * Audio77100_playlist.json.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.action.SAVE", null, this,
                Audio77100_PlaylistManager.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77100_playlist.json");
        Audio77100_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the blink timer when it exists.
     */
    static void startBlinking(Audio77100 audio) {
        if (audio.repeatHelper != null) {
            audio.repeatHelper.start();
        }
    }

    /**
     * Both modes come from the shared preferences, not from the service.
     */
    static void updateModeIndicators(Audio77100 audio) {
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio77100 audio) {
        audio.playTrack(0);
    }

    /**
     * Always returns false after clearing the flag.
     */
    static boolean clearPlaylistRefresh(Audio77100 audio) {
        audio.needsPlaylistRefresh = false;
        return false;
    }

    static PlaylistLoader clearDeferredAction(Audio77100 audio) {
        audio.deferredAction = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The helper runs before super, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes taps on the control bar by view id. Each service command is a startService intent to
     * the bound service's class, so play, pause and stop send nothing while no service is bound.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // The local playlist is handed over before the play intent, which names the
                // current index, or 0 without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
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
                // When the service holds this playlist the command goes to it; otherwise only the
                // local cursor moves and the list redraws to show the new position.
                if (isPlaylistServicePlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistServicePlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as on, so the tap turns shuffle off.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // naming the new mode.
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

    /**
     * Item ids are list positions, as added in onCreateContextMenu, and group ids pick the action.
     * An item id of -1 or an unknown group goes to super and returns its result; every known group
     * returns true, even when its guard skips the work.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            // Example: position 2 with listOffset 0 acts on playlist index 2.
            int index = listOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                // Menu group 3 maps to ringtone type RingtoneManager.TYPE_ALARM, the alarm type.
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares one row, described by buildNowPlayingText and falling back to the
                // activity title in the same way as createShareIntent.
                case 4: {
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to,
                                        ThemeHelper.getActivityTitle(this, themeIndex)) : text;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            // Shows the indeterminate progress dialog; onPrepareDialog for id 3
                            // then starts the fetch for trackInfoItem.
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 both download a downloadable item that is not a live stream and
                // differ only in the autoplay flag, true for 11 and false for 12. Without a bound
                // cache service the same request goes as a DOWNLOAD intent.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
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
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs a bound cache service; there is no intent fallback here.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row through playTrack.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause and stop act only when the row is the current track of the service's
                // playlist.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoAdvance(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoAdvance(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Restart: for the current track the service seeks to 0 and the saved cache
                // progress resets; for any other row only the saved progress resets, and that
                // needs the cache service. The list redraws whenever something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoAdvance(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file through the bound service, or by a DELETE intent to
                // AudioCacheService when none is bound.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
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
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up views and listeners, restores the saved track info and flags, then obtains the
        // playlist: from the manager when the arrays are expandable, from the arrays directly
        // otherwise, or by waiting when the manager is already busy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep their own id instead of taking one from the
            // stub.
            viewStub.setInflatedId(View.NO_ID);
            View inflate = viewStub.inflate();
            // Without an inflated view the stub is hidden.
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A parse failure is ignored and the title keeps its layout colour.
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException illegalArgumentException) {
                    }
                }
            }
        }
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
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        // Read once; a value already set is kept.
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView listView = getListView();
        // Makes long presses on rows call onCreateContextMenu.
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            boolean wasShowing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info is being restored when an item was mid-fetch or the dialog was showing;
            // either case sends max age 0 to loadPlaylist below.
            restoringTrackInfo = trackInfoItem != null ? true : wasShowing;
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
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        needsPlaylistRefresh = false;
        // When the manager is idle, expandable arrays start an asynchronous load whose answer
        // arrives as a broadcast, while plain arrays are built into a playlist and shown at once.
        if (!Audio77100_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio77100_track_types,
                    R.array.Audio77100_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a fresh start gives 86400000 ms, one day; restoring track info gives 0.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                playlist = new PlaylistExpander(this).setFolder("Audio77100/playlist_510450_442089_77100")
                        .setTracks(this, R.array.Audio77100_track_files,
                        R.array.Audio77100_track_titles,
                        R.array.Audio77100_track_descriptions,
                        R.array.Audio77100_track_types).setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                        .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setClassName(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, a fresh start recomputes expandability, which also
            // decides whether the refresh item appears; a start from a bundle keeps the saved
            // flags.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio77100_track_types,
                        R.array.Audio77100_track_files);
            }
            if (Audio77100_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ServiceHelper.initialize(this);
        // "window" is Context.WINDOW_SERVICE.
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Builds the long-press menu for one row. Each item uses the adapter position as its id
        // and a group id that onContextItemSelected turns into an action; an invalid index gets no
        // items. The ringtone item also needs telephony.
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // The cast holds because the menu is registered only for the list view in onCreate.
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int index = adapterContextMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android calls this once per id and reuses the dialog afterwards, so the content of
        // dialogs 2 and 3 is filled in onPrepareDialog.
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // OK and cancel both go to listeners built with this activity.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearPlaybackFlagOnClickListener(this))
                        .setOnCancelListener(new ClearPlaybackFlagOnCancelListener(this)).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog runs CancelLoadTaskOnCancelListener.
                progressDialog.setOnCancelListener(new CancelLoadTaskOnCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the list menu first, then the default menu after it.
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built now, so it describes the track playing when the
                    // menu is created.
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only for expandable playlists; a spinner owed from before is
        // shown as soon as the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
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
        AudioService audioService = this.audioService;
        // The running info task is cancelled and dropped, the blink timer stops and the frosting
        // drawables are released.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        trackInfoItem = null;
        repeatHelper.stop();
        this.audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = listOffset + position;
        // Negative indexes are ignored; others start playback through playTrack.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        // 1 when this switch consumed the item, 0 to let ThemeHelper and super try it.
        int handled;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = 1;
                break;
            case R.id.refresh:
                // Scroll position and state are saved before expanding, so refreshList can restore
                // them on the new list.
                savePlaybackState();
                expandPlaylist();
                handled = 1;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = 1;
                break;
            // Shuffle items report not handled, so ThemeHelper and super still see them.
            // Repeat items count as handled only when a playlist exists.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                handled = 0;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = 0;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = 1;
                    break;
                }
                handled = 0;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = 1;
                    break;
                }
                handled = 0;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = 1;
                    break;
                }
                handled = 0;
                break;
            // Scrolls to the service's current track when the service holds this playlist;
            // otherwise a long toast says there is no current track. Both outcomes count as
            // handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                    if (audioService != null && audioService.hasCurrentTrack()
                            && playlist.matches(audioService.getPlaylist())) {
                        int currentIndex = playlist.getCurrentIndex();
                        if (playlist.isValidIndex(currentIndex)) {
                            getListView().setSelection(currentIndex - listOffset);
                            handled = 1;
                            break;
                        }
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = 1;
                break;
            default:
                handled = 0;
                break;
        }
        // Returns true if this switch, ThemeHelper or super handled the item.
        return handled != 0 || ThemeHelper.onOptionsItemSelected(this, menuItem)
                || super.onOptionsItemSelected(menuItem) ? true : result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving here keeps scroll position and player state for refreshList and for later starts.
        savePlaybackState();
        configurationChanging = false;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        // Dialog 2 fills in the fetched fields; dialog 3 starts the fetch for trackInfoItem.
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            // Nothing is filled unless showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows track_has_no_title; each other field hides its heading,
                    // line and text when empty.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting defers the runnable until after the dialog's current layout
                            // work on the UI thread.
                            scrollView.post(new ScrollToOffsetFromPlayerRunnable(this, scrollView));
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
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // Live streams query the stream URI; other items read metadata from an asset file
                // or fetch it remotely, each task storing itself in currentTask.
                if (audioItem.getTrackType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    StreamInfoCallback14 streamInfoCallback = new StreamInfoCallback14(this, audioItem);
                    StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoCallback);
                    currentTask = streamInfoTask;
                    streamInfoTask.execute(new String[]{audioItem.getUri()});
                } else {
                    trackInfoItem = audioItem;
                    AltTrackInfoCallback3 trackInfoCallback = new AltTrackInfoCallback3(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(trackInfoCallback);
                        currentTask = metadataLoadTask;
                        try {
                            String uri = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : "Audio77100/playlist_510450_442089_77100";
                            // Example: folder "F" and uri "a.mp3" give "F/a.mp3"; an empty or null
                            // folder uses the uri alone.
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            metadataLoadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException iOException) {
                            // On failure the task and item are cleared and a fallback runnable is
                            // posted to the UI thread with the item.
                            iOException.printStackTrace();
                            currentTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ShowTrackInfoFallbackRunnable(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoCallback);
                        currentTask = remoteInfoTask;
                        remoteInfoTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else if (uiHandler != null) {
                // With no item, an error toast runnable is posted instead.
                uiHandler.post(new TrackInfoErrorToastRunnable2(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu items that match the stored modes each time the menu opens.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int checkedId;
                switch (repeatMode) {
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
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only for expandable playlists: an EXPANDED status re-runs the expansion, SAVED reloads
        // with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio77100_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list applies it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags a configuration change; onPause clears it.
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys match the reads in onCreate and onRestoreInstanceState.
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog is shown; otherwise TrackInfoScrollY is
        // left out and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressVisible);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ThemeHelper.setActionBarTheme(getSupportActionBar(), themeIndex);
        streamType = PodcastPreferences.getPlayerType(this);
        // Binds with the START action and player type 0 unless already bound or binding.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceConnected) {
            // The bind result becomes the flag, so a refused bind is tried again on the next
            // onStart.
            cacheServiceConnected = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null, so repeated starts
        // do not register twice.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
            filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio77100AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio77100SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lanrera.fullmp3.tatadev.Audio77100.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio77100PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs last; with no service reference the seek bar stays disabled.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves through the manager unless it is already saving or expanding.
        if (playlistExpandable && !Audio77100_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinds if bound or still binding, then clears both flags so onStart binds again.
        if (serviceConnected || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if (cacheServiceConnected) {
            unbindService(cacheServiceConnection);
            cacheServiceConnected = false;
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
        // Cached views are dropped so refreshSeekBar and setTrackTitle look them up again.
        trackTitleView = null;
        seekBar = null;
        // Clears any pending spinner along with the action view.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
