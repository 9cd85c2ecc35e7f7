/*
 * An Android list screen that shows one fixed set of tracks and plays them through a bound
 * AudioService, with play, pause, previous, next, shuffle and repeat controls and per-track
 * context actions for ringtones, sharing, track information and caching. The playlist is built in
 * one of two ways: synchronously from resource arrays, or asynchronously by
 * Audio77185_PlaylistManager, which is started with LOAD, EXPAND or SAVE intents and answers with
 * broadcasts that PlaylistManagerReceiver handles. onStart binds the audio and cache services and
 * registers three receivers, and onStop undoes each of these, so view fields such as seekBar and
 * trackTitleView are looked up again afterwards. Shuffle and repeat choices go to a shared
 * preferences file and are read back through getShuffleMode and getRepeatMode, while the list
 * scroll position goes to the activity's own preferences. Track information is fetched behind
 * progress dialog 3, and dialog 2 displays the trackInfo fields.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * Serves as the click listener for the transport buttons and the two mode indicator boxes wired up
 * in onCreate. Every other input arrives through lifecycle callbacks, the options and context
 * menus, and the three nested receivers that hold a reference back to this instance.
 */
public class Audio77185 extends SherlockListActivity implements View.OnClickListener {

   /**
    * Copied into the five feature flags below when an instance is created. This field and those
    * flags are private and nothing in the class reassigns them, so all five flags are true.
    */
   private static boolean defaultEnabled = true;

   /**
    * Shared by all instances; onCreate asks it, with the key "list", whether the action bar should
    * show home as up.
    */
   private static HomeUpHelper homeUpHelper = new HomeUpHelper();

   /**
    * -1 means the theme has not been resolved yet. onCreate resolves it once through ThemeHelper,
    * and the value is then used for action bar theming and for the fallback share text.
    */
   int themeId = -1;
   /**
    * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
    */
   private PlayerType streamType = PlayerType.STREAM;

   /**
    * Created on the first showToast call and then reused, so quick repeated mode taps replace the
    * visible text instead of queueing several toasts.
    */
   private Toast toast = null;

   /**
    * Null until the player connection supplies a service, and set back to null in onDestroy; every
    * use in this class checks for null or goes through isServicePlayingPlaylist, which does.
    */
   AudioService audioService;
   /**
    * The same connection object is used by both bind calls, in onStart and in playTrack, and by
    * the single unbind in onStop.
    */
   private ServiceConnection playerConnection = new AudioServiceConnection10(this);
   boolean serviceBound = false;
   /**
    * Set as soon as a bind is requested, so onStart and playTrack do not request a second bind
    * while the first is still pending; onStop unbinds when either this or serviceBound is set,
    * then clears both.
    */
   private boolean serviceBinding = false;

   /**
    * These flags decide which context menu entries onCreateContextMenu adds and whether
    * onContextItemSelected acts on them; trackInfoEnabled also decides whether the share action
    * stays in the options menu.
    */
   private boolean ringtoneEnabled = defaultEnabled;
   private boolean notificationEnabled = defaultEnabled;
   private boolean alarmEnabled = defaultEnabled;
   private boolean shareEnabled = defaultEnabled;
   private boolean trackInfoEnabled = defaultEnabled;

   boolean blinkVisible = false;

   /**
    * True from onRetainNonConfigurationInstance until the next onPause resets it.
    */
   private boolean retainingConfig;

   /**
    * Each receiver field is non-null exactly while its receiver is registered: onStart creates and
    * registers it when null, and onStop unregisters it and nulls it.
    */
   private AudioServiceReceiver audioServiceReceiver;
   private SetRingtoneReceiver ringtoneReceiver;
   private PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * At most one cache sync pass is tracked; resetCacheState cancels the previous one before
    * starting another, and onStop cancels it and drops it.
    */
   private StreamCacheSyncTask loadTask;

   /**
    * Null while the cache service is unbound; the cache context actions then fall back to starting
    * AudioCacheService with an intent.
    */
   AudioCacheService audioCacheService;
   private ServiceConnection cacheConnection = new CacheServiceConnection36(this);

   /**
    * ListView state captured in onSaveInstanceState and read back in onRestoreInstanceState;
    * onResume applies it once and then clears it.
    */
   private Parcelable listState;

   /**
    * Holds the result of binding AudioCacheService in onStart, so onStop unbinds cacheConnection
    * only when that bind succeeded.
    */
   boolean showAds;

   /**
    * Tied to the looper of the thread that creates the activity; onPrepareDialog uses it to post
    * follow-up runnables instead of running them while the dialog is still being prepared.
    */
   private final Handler handler = new Handler();
   /**
    * Inflated once when dialog 2 is created; onPrepareDialog fills it in, and onSaveInstanceState
    * reads its scroll position.
    */
   private View trackInfoView;

   /**
    * The activity's own track list. It is built directly in onCreate for non-expandable lists;
    * otherwise it stays null until PlaylistManagerReceiver installs the manager's list after a
    * LOADED or EXPANDED broadcast.
    */
   Playlist playlist;
   
   /**
    * The text last passed to setTrackTitle; it is saved in the instance state and shown again in
    * onCreate after recreation.
    */
   String statusText;

   /**
    * Display rotation read at the end of onCreate; -1 until then, or when no display is available.
    */
   private int rotation = -1;

   // We need to remember whether we have a playlist we can update so we know
   // when we need to ask for the current playlist to fetch a new one.
   private boolean playlistExpandable;

   /**
    * Non-null only after onCreateOptionsMenu has kept the refresh item; showRefreshProgress and
    * hideRefreshProgress swap its action view.
    */
   private MenuItem refreshMenuItem;

   // We need to keep track of whether we should start the refresh progress
   // animation when we create the refresh options menu item.
   private boolean refreshProgressPending;

   // We need to keep track of whether the refresh menu item is visible even
   // before it has been created so that it is created when we create the
   // options menu.
   private boolean needRefreshAction;

   /**
    * When set, the next updateListAdapter call that has both a playlist and a service may start
    * track 0, and then clears the flag, so it acts at most once per request. onCreate clears it at
    * start-up.
    */
   boolean needsSync;

   PlaylistLoader playlistLoader;

   // -------------------------------------------------------------------------
   // Track Info Dialog
   // -------------------------------------------------------------------------

   boolean showingTrackInfo;

   /**
    * Filled before dialog 2 is shown, cleared together by clearTrackInfo, and saved in the
    * instance state; in onPrepareDialog a null or empty value hides that field's row, except the
    * title, which falls back to a placeholder text.
    */
   String trackInfoTitle;
   String trackInfoArtist;
   String trackInfoAlbum;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;

   /** Offset added to list positions to get playlist indices. */
   private int listOffset;

   /**
    * Saved only while the dialog is showing; prepareTrackInfoDialog resets it to 0 for a new
    * dialog.
    */
   int trackInfoScrollY;

   /**
    * Set before showDialog(3); onPrepareDialog(3) reads it to choose a lookup. It is also saved as
    * a Parcelable, so after recreation a non-null value makes onCreate load the playlist with
    * maxAge 0.
    */
   AudioItem trackInfoItem;
   /**
    * Holds whichever lookup task onPrepareDialog(3) started; onDestroy cancels it.
    */
   InfoTask currentTask;

   /**
    * When set, its drawables are released in onDestroy.
    */
   private ImageView backgroundImage;

   // -------------------------------------------------------------------------
   // Buttons
   // -------------------------------------------------------------------------

   private ImageButton playButton;
   /**
    * Both buttons are looked up lazily, and updatePlayPauseButtons always shows exactly one of the
    * two.
    */
   private ImageButton pauseButton;

   // -------------------------------------------------------------------------
   // Seek bar
   // -------------------------------------------------------------------------

   SeekBar seekBar;

   /**
    * Reschedules itself every 1000 ms only while the service is bound, on this playlist and
    * playing, and while the position is not -1. While the user is pressing the bar, the tick ends
    * without moving it and without rescheduling, so a drag is never overwritten; updateSeekBar or
    * a Playing broadcast starts it again.
    */
   Runnable seekUpdater = new Runnable() {
      @Override
      public void run() {
         if (audioService != null && isServicePlayingPlaylist()
               && seekBar != null && !seekBar.isPressed()) {
            int seekPosition = audioService.getPosition();
            if (seekPosition != -1) {
               seekBar.setProgress(seekPosition);
               setCurrentTime(TimeFormatter.format(seekPosition));
               if (audioService.isPlaying()) {
                  seekBar.postDelayed(this, 1000);
               }
            }
         }
      }
   };

   /**
    * Each tick toggles the current-time text between visible and invisible, which makes the time
    * blink while playback is paused; stopTimeFlashing stops it and forces the text visible, so the
    * text is never left hidden.
    */
   ProgressTimer flashAnimator = new ProgressTimer(new Runnable() {

      @Override
      public void run() {
         if (timeCurrentView != null) {
            if (timeCurrentView.getVisibility() == View.VISIBLE) {
               timeCurrentView.setVisibility(View.INVISIBLE);
            } else {
               timeCurrentView.setVisibility(View.VISIBLE);
            }
         }
      }
   });

   // -------------------------------------------------------------------------
   // Time displays
   // -------------------------------------------------------------------------

   TextView timeCurrentView;
   private TextView timeTotalView;

   // -------------------------------------------------------------------------
   // Status displays
   // -------------------------------------------------------------------------

   private TextView trackTitleView;

   /**
    * Builds the share text for one item. For example, title "T", album "A", artist "R" and year
    * "Y" give "T (A, R, Y)", and only artist "R" gives "T (R)". When the item shares its URI, the
    * URI is appended after a space. With no title, the URI alone is used, or "" if it is empty
    * too. A non-empty result is passed through the listening_to format.
    */
   private String buildTrackTitle(AudioItem audioItem) {
      String listeningTo = "";

      if (audioItem != null) {
         listeningTo = audioItem.getTitle();
         if (listeningTo != null && listeningTo.length() > 0) {
            String album = audioItem.getAlbum();
            String artist = audioItem.getArtist();
            String year = audioItem.getYear();
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasAlbum || hasArtist || hasYear) {
               listeningTo = listeningTo + " (";
               if (hasAlbum) {
                  listeningTo = listeningTo + album;
                  if (hasArtist) {
                     listeningTo = listeningTo + ", " + artist;
                  }
                  if (hasYear) {
                     listeningTo = listeningTo + ", " + year;
                  }
               } else if (hasArtist) {
                  listeningTo = listeningTo + artist;
                  if (hasYear) {
                     listeningTo = listeningTo + ", " + year;
                  }
               } else if (hasYear) {
                  listeningTo = listeningTo + year;
               }
               listeningTo = listeningTo + ")";
            }
            if (audioItem.isUriShared()) {
               if (listeningTo.length() > 0) {
                  listeningTo = listeningTo + " ";
               }
               listeningTo = listeningTo + audioItem.getUri();
            }
         } else {
            String trackUri = audioItem.getUri();
            if (trackUri != null && trackUri.length() > 0) {
               listeningTo = audioItem.getUri();
            } else {
               listeningTo = "";
            }
         }
      }

      String speaking = listeningTo.length() > 0 ? getString(R.string.listening_to, listeningTo) : "";
      return speaking;
   }

   /**
    * The checks run in a fixed order and each failure shows its own toast: external storage
    * mounted, a playlist present, a valid index with an item, not a live stream, and telephony
    * present when the type is TYPE_RINGTONE. Only when every check passes is the work handed to
    * SetRingtoneService; results come back as broadcasts to SetRingtoneReceiver.
    */
   private void setRingtone(int index, int type) {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         if (playlist != null) {
            AudioItem audioItem = null;
            // An out-of-range index leaves audioItem null, which leads to the could-not-get-item
            // toast instead of an exception.
            if (playlist.isValidIndex(index)) {
               audioItem = playlist.getItem(index);
            }
            if (audioItem != null) {
               if (audioItem.getTrackType().isLiveStream()) {
                  Toast.makeText(this,
                        getString(R.string.unable_to_set_live_stream,
                              getRingtoneTypeName(type)),
                        Toast.LENGTH_LONG).show();
               } else if (!hasTelephony()
                     && type == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this,
                        R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
               } else {
                  // The service receives the item itself, the playlist folder and the
                  // RingtoneManager type as extras, and is started rather than bound, so it can
                  // finish after this screen goes away.
                  Intent ringtoneIntent = new Intent(this,
                        SetRingtoneService.class);
                  ringtoneIntent.putExtra(
                        "com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM",
                        audioItem);
                  ringtoneIntent.putExtra(
                        "com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                  ringtoneIntent.putExtra(
                        "com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_TYPE",
                        type);
                  startService(ringtoneIntent);
               }
            } else {
               Toast.makeText(this,
                     R.string.error_could_not_get_selected_item,
                     Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this,
               getString(R.string.unable_to_set_no_external_storage,
                     getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
      }
   }

   // -------------------------------------------------------------------------
   // Playlist
   // -------------------------------------------------------------------------

   private void loadPlaylist(long maxAge) {
      // Asks Audio77185_PlaylistManager to read the saved playlist file and passes maxAge in
      // milliseconds as the MAX_AGE extra. The answer arrives as PLAYLIST_LOADED, which installs
      // the list, or PLAYLIST_NOT_LOADED, which leads PlaylistManagerReceiver to call
      // expandPlaylist.
      Intent loadIntent = new Intent(
            "com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.action.LOAD", null, this,
            Audio77185_PlaylistManager.class);
      loadIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
            "Audio77185_playlist.json");
      loadIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge);
      startService(loadIntent);
   }

   void updateListAdapter(ListView listView) {
      if (listView != null) {
         // The adapter is created on the first call only; later calls hand the same adapter the
         // current playlist, so the list keeps its adapter instance.
         if (getListAdapter() == null) {
            PlaylistAdapter playlistAdapter = new PlaylistAdapter(this,
                  playlist, R.layout.audio_list_row_audio77185);
            setListAdapter(playlistAdapter);
         } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
            if (playlistAdapter != null) {
               playlistAdapter.setPlaylist(playlist);
            }
         }
         // Restores the scroll position that savePlaybackState stored. For example, listIndex 7
         // with listTop -12 puts row 7 at the top with 12 pixels scrolled off; the defaults 0 and
         // 0 mean the top of the list.
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
         }
         // Starts track 0 only when the service is idle, or when it is paused on a different
         // playlist, so a paused track from this same list is not restarted.
         if (needsSync && playlist != null && audioService != null) {
            boolean serviceIsPlayingPlaylist = playlist
                  .matches(audioService.getPlaylist());
            if (audioService.isIdle()
                  || (audioService.isPaused() && !serviceIsPlayingPlaylist)) {
               playTrack(0);
            }
            needsSync = false;
         }
      }
   }

   /** Hands the given playlist to the service, keeping its current track. */
   void syncServicePlaylist(Playlist newPlaylist) {
      // Nothing happens unless both the service and the new list exist. When the service holds no
      // playlist, the new list is handed over unchanged. When it holds one that is not equal to
      // the activity's list and does not match newList, the method returns without handing
      // anything over.
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.checkState();
            // Index carrying is skipped when the service already holds a list equal to the
            // activity's; in that case only the playback state is copied.
            if (!servicePlaylist.isEqualTo(playlist)) {
               if (!servicePlaylist.matches(newPlaylist)) {
                  return;
               }
               int playlistIndex = servicePlaylist.getCurrentIndex();
               // The service's own index is trusted only when it is set and points at the item the
               // service is actually playing; otherwise the playing item is looked up in the new
               // list, first with indexOf and then by URI. For example, the playing item moving
               // from position 2 to position 5 gives playlistIndex 5.
               if (playlistIndex == -1
                     || !AudioItem.isSame(
                           servicePlaylist.getItem(playlistIndex),
                           audioService.getCurrentItem())) {
                  AudioItem audioItem = audioService.getCurrentItem();
                  if (audioItem != null) {
                     playlistIndex = newPlaylist.indexOf(audioItem);
                     if (playlistIndex == -1) {
                        playlistIndex = newPlaylist.indexOfUri(audioItem.getUri());
                     }
                  } else {
                     playlistIndex = -1;
                  }
               }
               // An index of -1, or one outside the new list, leaves the new list's current index
               // as it was.
               if (newPlaylist.isValidIndex(playlistIndex)) {
                  newPlaylist.setCurrentIndex(playlistIndex);
               }
            }
            // Copying the service's state lets the new list report the same Playing, Paused or
            // Stopped state that the service is in.
            newPlaylist.setState(audioService.getState());
         }
         // Reached whenever the service and the new list exist and the early return was not taken;
         // refresh follows so the service takes up the list it was just given.
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   /** Returns whether the cache service already holds a file for the URI. */
   boolean isCachedLocally(String uri) {
      // Short-circuit evaluation means getFilePath is called only with a bound cache service and a
      // non-empty URI.
      return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
   }

   /**
    * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
    * either service connects or the cache service goes away. A pass still running is cancelled.
    */
   void resetCacheState() {
      if (loadTask != null) {
         // cancel(true) also interrupts the previous pass if it is running, so two passes never
         // update cache entries at the same time.
         loadTask.cancel(true);
      }
      // The activity reference is set before execute so the task can reach this screen's services
      // and playlist from its first step.
      loadTask = new StreamCacheSyncTask();
      loadTask.activity = this;
      loadTask.execute();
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
    * The track information lookup is over: drops its task and item.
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

   // -------------------------------------------------------------------------
   // Button state indicators
   // -------------------------------------------------------------------------

   private void updateShuffleIndicator(PlayOrder playOrder) {
      // Any value other than SHUFFLE, including values added later, shows the shuffle-off icon.
      ImageView indicatorView = (ImageView) findViewById(R.id.indicator_shuffle);
      if (indicatorView != null) {
         switch (playOrder) {
            case SEQUENTIAL:
               indicatorView.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_off));
               break;
            case SHUFFLE:
               indicatorView.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_on));
               break;
            default:
               indicatorView.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }

   /**
    * The order is set on the local playlist, which is reshuffled when the new order is SHUFFLE,
    * and then on the service's playlist. The choice is stored under PLAYLIST_MODE, where
    * getShuffleMode reads it, and the indicator is updated; a null or empty message skips the
    * toast, as the options menu paths do.
    */
   private void setPlaylistMode(PlayOrder playOrder, String message) {
      if (playlist != null) {
         playlist.setPlayOrder(playOrder);
         if (playOrder == PlayOrder.SHUFFLE) {
            playlist.shuffle();
         }
      }
      Playlist servicePlaylist = null;
      if (audioService != null) {
         servicePlaylist = audioService.getPlaylist();
      }
      if (servicePlaylist != null) {
         servicePlaylist.setPlayOrder(playOrder);
         if (playOrder == PlayOrder.SHUFFLE) {
            // The service's list is shuffled only when there is no local list or hasSameOrder
            // reports that it differs from the freshly shuffled local list; a service list that
            // already agrees is not shuffled a second time.
            if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
               servicePlaylist.shuffle();
            }
         }
      }
      updateShuffleIndicator(playOrder);
      // The shared file named after AudioActivity is separate from the activity preferences used
      // for the scroll position; commit writes synchronously, so an immediate getShuffleMode sees
      // the new value.
      SharedPreferences prefs = getSharedPreferences(
            "com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", playOrder.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   private void updateRepeatIndicator(RepeatMode repeatMode) {
      // Each RepeatMode has its own icon; an unknown mode falls back to the repeat-off icon.
      ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);
      if (indicatorView != null) {
         switch (repeatMode) {
            case OFF:
               indicatorView.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_off));
               break;
            case ONE_TRACK:
               indicatorView.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_one));
               break;
            case ALL_TRACKS:
               indicatorView.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_all));
               break;
            default:
               indicatorView.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }

   /**
    * Reads both modes from the persisted preferences rather than from the playlist, so the
    * indicators follow what the user last chose.
    */
   void updateModeIndicators() {
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
   }

   /**
    * The service, the local playlist, the indicator and the REPEAT_MODE preference all get the new
    * mode; either object may be null and is then skipped.
    */
   private void setRepeatMode(RepeatMode repeatMode, String message) {
      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }
      updateRepeatIndicator(repeatMode);
      SharedPreferences prefs = getSharedPreferences(
            "com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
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

   private void showToast(String message) {
      // Null or empty messages are ignored, so callers can pass null to change a mode without
      // showing a toast.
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

   // -------------------------------------------------------------------------
   // Button handling
   // -------------------------------------------------------------------------

   private void updatePlayPauseButtons(boolean startingPlayback) {
      // The pause button appears only when the caller reports that playback is starting and the
      // service is on this screen's playlist; in every other case the play button shows. Both
      // views are looked up once and cached.
      boolean servicePlaying = startingPlayback && isServicePlayingPlaylist();
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (servicePlaying) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (servicePlaying) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Makes index the current track, hands the whole list to the service with auto-advance off, and
    * sends a play intent carrying TRACK_INDEX through startService, so playback outlives the
    * binding. If audioService is null, only the list's current index changes.
    */
   private void playTrack(int index) {
      if (playlist != null) {
         playlist.setCurrentIndex(index);
      }
      // Requires an adapter to be set; every caller runs after updateListAdapter has installed
      // one.
      AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
      if (audioItem != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoAdvance(false);
            Intent playerIntent = new Intent(audioService.getPlayAction(), null, this,
                  audioService.getClass());
            playerIntent.putExtra(
                  "com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
            startService(playerIntent);
            
            // Nulling the cached title view makes the next updateSeekBar read the now-playing text
            // from the service again.
            trackTitleView = null;
            // When no binding exists yet, the same play intent is used for binding, and the seek
            // bar is refreshed once the connection arrives; otherwise it is refreshed straight
            // away.
            if (!serviceBound) {
               serviceBinding = true;
               bindService(playerIntent, playerConnection,
                     Context.BIND_AUTO_CREATE);
            } else {
               updateSeekBar();
            }
         }
      }
   }

   // -------------------------------------------------------------------------
   // Time displays
   // -------------------------------------------------------------------------

   private void setTotalTime(String time) {
      // Looked up once and cached, like the current-time view; a layout without the view leaves
      // the text unset.
      if (timeTotalView == null) {
         timeTotalView = (TextView) findViewById(R.id.time_total);
      }
      if (timeTotalView != null) {
         timeTotalView.setText(time);
      }
   }

   /**
    * Only the three RingtoneManager types used by the context menu are accepted; any other value
    * throws IllegalArgumentException, including from inside setRingtone's error toasts.
    */
   private String getRingtoneTypeName(int type) {
      String typeName;
      switch (type) {
         case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
         case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      return typeName;
   }

   void setCurrentTime(String time) {
      if (timeCurrentView == null) {
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      }
      if (timeCurrentView != null) {
         timeCurrentView.setText(time);
      }
   }

   private void stopTimeFlashing() {
      // Forces the current-time text visible after stopping, because the animator may have stopped
      // on an invisible toggle.
      if (flashAnimator != null && timeCurrentView != null) {
         flashAnimator.stop();
         timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   void startTimeFlashing() {
      if (flashAnimator != null) {
         flashAnimator.start();
      }
   }

   // -------------------------------------------------------------------------
   // Status displays
   // -------------------------------------------------------------------------

   final void setTrackTitle(String trackTitle) {
      // The text is stored before the view lookup, so onSaveInstanceState keeps it even when the
      // layout has no title view.
      statusText = trackTitle;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(trackTitle);
      }
   }

   // -------------------------------------------------------------------------
   // Playlist expansion
   // -------------------------------------------------------------------------

   /** Starts a service to expand the playlist. */
   final void expandPlaylist() {
      // Builds a fresh playlist under the fixed asset folder with the user's saved order and
      // repeat modes. It passes the list to the manager and starts the EXPAND action with the four
      // track resource arrays, then shows the refresh spinner, which PLAYLIST_EXPANDED or an
      // ERROR_EXPANDING status hides.
      Intent expandIntent = new Intent(
            "com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio77185_PlaylistManager.class);
      Playlist expandedPlaylist = new PlaylistExpander(this)
            .setFolder("Audio77185/playlist_510450_442089_77185")
            .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
            .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
            .setClassName(getClass().getName()).build();
      if (expandedPlaylist != null) {
         // The playlist object is passed through the manager's static setter rather than as an
         // intent extra, so the manager works on this same instance.
         Audio77185_PlaylistManager.setPlaylist(expandedPlaylist);

         expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID",
               R.array.Audio77185_track_files);
         expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Audio77185_track_titles);
         expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Audio77185_track_descriptions);
         expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Audio77185_track_types);

         // With SAVE_AFTER_EXPANDING set, the manager writes the file itself, which is why the
         // EXPANDED branch of the receiver does not call savePlaylist.
         expandIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
               "Audio77185_playlist.json");
         expandIntent.putExtra(
               "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

         startService(expandIntent);
         showRefreshProgress();
      } else {
         // When the builder returns null, the current list, possibly null, is shown again so the
         // screen is not left without an adapter.
         Toast.makeText(this, R.string.unable_to_expand_playlist,
               Toast.LENGTH_LONG).show();
         updateListAdapter(getListView());
      }
   }

   // -------------------------------------------------------------------------
   // Playlist mode
   // -------------------------------------------------------------------------

   final RepeatMode getRepeatMode() {
      // The stored preference wins; a missing key reads as OFF. The fallbacks to the playlist, the
      // service and finally OFF apply only when no preferences object is returned.
      RepeatMode repeatMode = null;
      SharedPreferences prefs = getSharedPreferences(
            "com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         String modeName = prefs.getString("REPEAT_MODE",
               RepeatMode.OFF.name());
         // valueOf throws IllegalArgumentException if the stored text names no RepeatMode
         // constant.
         repeatMode = RepeatMode.valueOf(modeName);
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

   final PlayOrder getShuffleMode() {
      // Mirrors getRepeatMode: the stored PLAYLIST_MODE wins, with SEQUENTIAL when the key is
      // missing. valueOf throws on a name that is not a PlayOrder constant.
      PlayOrder playOrder = null;
      SharedPreferences prefs = getSharedPreferences(
            "com.lanrera.fullmp3.tatadev.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         String modeName = prefs.getString("PLAYLIST_MODE",
               PlayOrder.SEQUENTIAL.name());
         playOrder = PlayOrder.valueOf(modeName);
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

   // -------------------------------------------------------------------------
   // Playback state
   // -------------------------------------------------------------------------

   private void savePlaybackState() {
      // Records the first visible row and the pixel offset of its top edge, which is negative when
      // the row is partly scrolled off; with no visible child the offset is 0. The playlist's
      // state name and current index are written as well when a playlist exists.
      int listIndex = getListView().getFirstVisiblePosition();
      View firstChild = getListView().getChildAt(0);
      int listTop = firstChild == null ? 0 : firstChild.getTop();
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

   // -------------------------------------------------------------------------
   // Inquiry
   // -------------------------------------------------------------------------

   final boolean isServicePlayingPlaylist() {
      // True only when the service is bound and holds a list that matches this screen's list,
      // whatever its playback state; most playback controls and every broadcast from the service
      // are gated on this.
      return audioService != null
            && playlist != null
            && playlist.matches(audioService.getPlaylist());
   }

   private boolean hasTelephony() {
      // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none,
      // which hides and blocks the ringtone option.
      TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   private Intent createShareIntent() {
      // The sources are tried in order: the service's now-playing text (skipped when empty or
      // equal to the no-track text) plus the URI when the item shares it, then the local current
      // item through buildTrackTitle, and finally the activity title. When the now-playing text is
      // skipped but the URI is shared, the URI alone is the text.
      String listeningTo = "";
      if (audioService != null && audioService.hasCurrentTrack()) {
         String trackTitle = audioService.getNowPlayingText();
         if (trackTitle != null && trackTitle.length() > 0
               && !trackTitle.equals(getString(R.string.no_track))) {
            listeningTo = getString(R.string.listening_to, trackTitle);
         }
         AudioItem audioItem = audioService.getCurrentItem();
         if (audioItem != null) {
            boolean hasUri = audioItem.isUriShared();
            if (hasUri) {
               if (listeningTo.length() > 0) {
                  listeningTo = listeningTo + " ";
               }
               listeningTo = listeningTo + audioItem.getUri();
            }
         }
      } else {
         // Used only when the service has no current track; a current index of -1 leaves the text
         // empty so the title fallback applies.
         if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningTo = buildTrackTitle(playlist.getCurrentItem());
         }
      }
      if (listeningTo.length() == 0) {
         listeningTo = getString(R.string.listening_to,
               ThemeHelper.getActivityTitle(this, themeId));
      }

      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
      return shareIntent;
   }

   // -------------------------------------------------------------------------
   // Refresh progress
   // -------------------------------------------------------------------------

   private void showRefreshProgress() {
      // Before the options menu exists the request is only remembered, and onCreateOptionsMenu
      // starts the spinner once the refresh item is found.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshProgressPending = false;
      } else {
         refreshProgressPending = true;
      }
   }

   final void hideRefreshProgress() {
      // Clears the pending flag even when the item does not exist, so a later menu creation does
      // not start a stale spinner.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      refreshProgressPending = false;
   }

   // -------------------------------------------------------------------------
   // Seekbar
   // -------------------------------------------------------------------------

   private void resetSeekBar() {
      // Sets the bar and the time text to zero without touching the total time, for the Stopped
      // state.
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setCurrentTime("0:00");
   }

   final void updateSeekBar() {
      // The bar is enabled only when the service is on this playlist. Its max is the track
      // duration, and position and total fall back to 0:00 when the service reports -1; while the
      // service is playing the position updater is started, and the listener and buttons are
      // refreshed.
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService != null && isServicePlayingPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasCurrentTrack()) {
               seekBar.setMax(audioService.getDuration());
               // The title is refreshed only when the view was dropped by playTrack or onStop;
               // otherwise the title text is left as broadcasts set it.
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int curTime = audioService.getPosition();
               if (curTime != -1) {
                  seekBar.setProgress(curTime);
                  setCurrentTime(TimeFormatter.format(curTime));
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
               if (audioService.isPlaying()) {
                  seekBar.postDelayed(seekUpdater, 1000);
               }
            } else {
               seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new StreamSeekListener(this));
            // Passes isPlaying as the starting flag, so a paused track shows the play button.
            updatePlayPauseButtons(audioService.isPlaying());
         } else {
            seekBar.setEnabled(false);
         }
      }
   }

   // -------------------------------------------------------------------------
   // Playlist loading and saving
   // -------------------------------------------------------------------------

   final void savePlaylist() {
      // As with expansion, the playlist object goes through the manager's static setter, and the
      // SAVE intent names only the file; the result comes back as PLAYLIST_SAVED, which is
      // ignored.
      Intent saveIntent = new Intent(
            "com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.action.SAVE", null, this,
            Audio77185_PlaylistManager.class);
      saveIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME",
            "Audio77185_playlist.json");
      Audio77185_PlaylistManager.setPlaylist(playlist);
      startService(saveIntent);
   }

   // -------------------------------------------------------------------------
   // Activity override methods
   // -------------------------------------------------------------------------

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // The helper runs before the default back handling, which finishes the activity.
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View view) {
      // Play hands the list to the service and starts the current index, or 0 without a list.
      // Pause and stop only send service actions. Previous and next go to the service when it is
      // on this list; otherwise they only move the local cursor and redraw the rows.
      if (view != null) {
         int id = view.getId();
         if (id == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.refresh();
               Intent startIntent = new Intent(audioService.getPlayAction(),
                     null, this, audioService.getClass());
               startIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX",
                     playlist != null ? playlist.getCurrentIndex() : 0);
               startIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
               startService(startIntent);
            }
         } else if (id == R.id.pause) {
            if (audioService != null) {
               Intent pauseIntent = new Intent(audioService.getPauseAction(),
                     null, this, audioService.getClass());
               startService(pauseIntent);
            }
         } else if (id == R.id.stop) {
            if (audioService != null) {
               Intent stopIntent = new Intent(audioService.getStopAction(),
                     null, this, audioService.getClass());
               startService(stopIntent);
            }
         } else if (id == R.id.prev) {
            if (isServicePlayingPlaylist()) {
               Intent previousIntent = new Intent(audioService.getPreviousAction(),
                     null, this, audioService.getClass());
               startService(previousIntent);
            } else if (playlist != null) {
               // With no service playback, only the highlighted row moves; nothing starts playing.
               playlist.moveToPrevious();

               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.next) {
            if (isServicePlayingPlaylist()) {
               Intent nextIntent = new Intent(audioService.getNextAction(),
                     null, this, audioService.getClass());
               startService(nextIntent);
            } else if (playlist != null) {
               playlist.moveToNext(AdvanceReason.MANUAL);

               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.indicator_shuffle_box) {
            // The shuffle box toggles between the two orders, reading the current one from
            // preferences.
            PlayOrder playOrder = getShuffleMode();
            if (playOrder == PlayOrder.SEQUENTIAL) {
               setPlaylistMode(PlayOrder.SHUFFLE,
                     getString(R.string.audio_shuffle_is_on));
            } else {
               setPlaylistMode(PlayOrder.SEQUENTIAL,
                     getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            // The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
            // toast naming each new mode.
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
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
               default:
                  break;
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(
         android.view.MenuItem item) {
      // The group id of the selected item picks the action and its item id carries the list row,
      // as onCreateContextMenu adds them. The local constants repeat those group numbers.
      boolean handled = true;

      final int CONTEXT_MENU_RINGTONE = 1;
      final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
      final int CONTEXT_MENU_ALARM_SOUND = 3;
      final int CONTEXT_MENU_SHARE = 4;
      final int CONTEXT_MENU_TRACK_INFO = 6;
      final int CONTEXT_MENU_CACHE_IN = 11;
      final int CONTEXT_MENU_CACHE_OUT = 12;
      final int CONTEXT_MENU_CACHE_CLEAR = 13;
      final int CONTEXT_MENU_PLAY_NEXT = 14;
      final int CONTEXT_MENU_ADD_TO_UP_NEXT = 15;
      final int CONTEXT_MENU_PAUSE = 16;
      final int CONTEXT_MENU_STOP = 17;
      final int CONTEXT_MENU_START_RESUME_FROM_START = 18;
      final int CONTEXT_MENU_DELETE_CACHED = 19;

      final int ID_GROUP_IGNORE = -1;

      final int id = item.getItemId();

      // An item id of -1 is left entirely to the superclass.
      if (id != ID_GROUP_IGNORE) {
         // listOffset is private and never assigned here, so it stays 0 and the index equals the
         // list row; long-pressing row 4 gives index 4.
         int contextIndex = listOffset + id;
         Intent playerIntent;
         boolean needsNotify;
         switch (item.getGroupId()) {
            case CONTEXT_MENU_RINGTONE:
               if (ringtoneEnabled) {
                  setRingtone(contextIndex, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case CONTEXT_MENU_NOTIFICATION_SOUND:
               if (notificationEnabled) {
                  setRingtone(contextIndex,
                        RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case CONTEXT_MENU_ALARM_SOUND:
               if (alarmEnabled) {
                  setRingtone(contextIndex, RingtoneManager.TYPE_ALARM);
               }
               break;
            case CONTEXT_MENU_SHARE:
               // Shares the long-pressed item rather than the playing one. An empty text from
               // buildTrackTitle falls back to the activity title, and errors show a toast instead
               // of starting an activity.
               if (shareEnabled) {
                  Intent shareIntent = null;

                     AudioItem audioItem = null;
                     if (playlist != null) {
                        audioItem = playlist.getItem(contextIndex);
                        if (audioItem != null) {
                           String pickedTo = buildTrackTitle(audioItem);
                           if (pickedTo.length() == 0) {
                              pickedTo = getString(R.string.listening_to,
                                    ThemeHelper.getActivityTitle(this, themeId));
                           }
                           shareIntent = new Intent(Intent.ACTION_SEND);
                           shareIntent.setType("text/plain");
                           shareIntent.putExtra(Intent.EXTRA_TEXT, pickedTo);
                        } else {
                           Toast.makeText(this,
                                 R.string.error_could_not_get_selected_item,
                                 Toast.LENGTH_LONG).show();
                        }
                     } else {
                        Toast.makeText(this,
                              R.string.error_no_playlist,
                              Toast.LENGTH_LONG).show();
                     }

                  if (shareIntent != null) {
                     startActivity(shareIntent);
                  }
               }
               break;
            // Stores the item and opens progress dialog 3; onPrepareDialog then starts the lookup
            // that fills the trackInfo fields.
            case CONTEXT_MENU_TRACK_INFO:
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(contextIndex);
                  if (audioItem != null) {
                     audioItem.getTrackType().isLiveStream();
                     trackInfoItem = audioItem;
                     showDialog(3);
                  }
               }
               break;
            case CONTEXT_MENU_CACHE_IN:
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(contextIndex);
                  if (audioItem != null) {
                     // Only downloadable items that are not live streams can be cached. A bound
                     // cache service is called directly; otherwise a DOWNLOAD intent starts
                     // AudioCacheService with AUTOPLAY true.
                     if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                           audioCacheService.download(audioItem.getUri(),
                                 false, true);
                        } else {
                           Intent cacheIntent = new Intent(
                                 "com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                                 null, getApplicationContext(), AudioCacheService.class);
                           cacheIntent.putExtra(
                                 "com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                           cacheIntent.putExtra(
                                 "com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
                           startService(cacheIntent);
                        }
                     }
                  }
               }
               break;
            // Same as the case above, except that false is passed as the last argument and as the
            // AUTOPLAY extra.
            case CONTEXT_MENU_CACHE_OUT:
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(contextIndex);
                  if (audioItem != null) {
                     if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                           audioCacheService.download(audioItem.getUri(),
                                 false, false);
                        } else {
                           Intent cacheIntent = new Intent(
                                 "com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD",
                                 null, getApplicationContext(), AudioCacheService.class);
                           cacheIntent.putExtra(
                                 "com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                           cacheIntent.putExtra(
                                 "com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                           startService(cacheIntent);
                        }
                     }
                  }
               }
               break;
            case CONTEXT_MENU_CACHE_CLEAR:
               // Clearing needs a bound cache service; unlike caching, it has no intent fallback.
               if (playlist != null && audioCacheService != null) {
                  AudioItem audioItem = playlist.getItem(contextIndex);
                  if (audioItem != null) {
                     audioCacheService.cancelDownload(audioItem.getUri());
                  }
               }
               break;
            case CONTEXT_MENU_PLAY_NEXT:
               // These two groups both start the chosen track immediately through playTrack.
               playTrack(contextIndex);
               break;
            case CONTEXT_MENU_ADD_TO_UP_NEXT:
               playTrack(contextIndex);
               break;
            case CONTEXT_MENU_PAUSE:
               // Pauses only when the service is on this playlist and the chosen row is its
               // current track; pausing turns auto-advance off first.
               if (audioService != null && playlist != null) {
                  if (playlist.matches(audioService.getPlaylist())) {
                     if (playlist.isCurrentIndex(contextIndex)) {
                        audioService.refresh();
                        audioService.setAutoAdvance(false);
                        playerIntent = new Intent(
                              audioService.getPauseAction(), null, this,
                              audioService.getClass());
                        startService(playerIntent);
                     }
                  }
               }
               break;
            case CONTEXT_MENU_STOP:
               // Stops under the same conditions as pausing: the service must be on this playlist
               // and the row must be its current track.
               if (audioService != null && playlist != null) {
                  if (playlist.matches(audioService.getPlaylist())) {
                     if (playlist.isCurrentIndex(contextIndex)) {
                        audioService.refresh();
                        audioService.setAutoAdvance(false);
                        playerIntent = new Intent(
                              audioService.getStopAction(), null, this,
                              audioService.getClass());
                        startService(playerIntent);
                     }
                  }
               }
               break;
            // For the current track being played, seeks to 0 and resets the cached progress; for
            // any other row, only the cached progress is reset, which needs a bound cache service.
            // The rows are redrawn only when something changed.
            case CONTEXT_MENU_START_RESUME_FROM_START:
               if (audioService != null && playlist != null) {
                  needsNotify = false;
                  if (playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(contextIndex)) {
                     audioService.refresh();
                     audioService.setAutoAdvance(false);
                     audioService.seekTo(0);
                     if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(contextIndex), 0);
                     }
                     needsNotify = true;
                  } else {
                     if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist
                              .getUri(contextIndex), 0);
                        needsNotify = true;
                     }
                  }
                  if (needsNotify) {
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            case CONTEXT_MENU_DELETE_CACHED:
               // Deletes through the bound cache service, or else starts AudioCacheService with a
               // DELETE intent for the item's URI.
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(contextIndex);
                  if (audioItem != null) {
                     if (audioCacheService != null) {
                        audioCacheService.deleteCachedFile(audioItem.getUri());
                     } else {
                        Intent deleteIntent = new Intent(
                              "com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE",
                              null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra(
                              "com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
                        startService(deleteIntent);
                     }
                  }
               }
               break;
            // Unknown groups return the superclass result directly, bypassing the handled flag.
            default: {
               return super.onContextItemSelected(item);
            }
         }
      } else {
         handled = super.onContextItemSelected(item);
      }
      return handled;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Builds the UI, wires the listeners and theme, restores the saved dialog and menu state,
      // then obtains the playlist in one of three ways depending on the manager's status and on
      // whether the list is expandable.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      // The controls layout is inflated into the stub; if inflation yields no view, the stub is
      // hidden and the lazy lookups below simply find nothing.
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         stub.setInflatedId(ViewStub.NO_ID);
         View wrapper = stub.inflate();
         if (wrapper == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView trackTitle = (TextView) wrapper
                  .findViewById(R.id.track_title);
            if (trackTitle != null) {
               // A color string that ColorParser rejects leaves the default text color.
               try {
                  trackTitle.setTextColor(ColorParser
                        .parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {}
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
      ImageButton button = (ImageButton) findViewById(R.id.prev);
      if (button != null) {
         button.setOnClickListener(this);
      }
      button = (ImageButton) findViewById(R.id.next);
      if (button != null) {
         button.setOnClickListener(this);
      }

      View buttonView = findViewById(R.id.indicator_shuffle_box);
      if (buttonView != null) {
         buttonView.setOnClickListener(this);
      }
      buttonView = findViewById(R.id.indicator_repeat_box);
      if (buttonView != null) {
         buttonView.setOnClickListener(this);
      }

      // themeId is resolved only once per instance, because -1 marks it as unset.
      if (themeId == -1) {
         themeId = ThemeHelper.getThemeId(this);
      }

      ActionBar bar = getSupportActionBar();
      if (bar != null) {
         boolean hideTitle = false;
         ThemeHelper.setupActionBar(bar, hideTitle,
               homeUpHelper.shouldUseHomeAsUp(this, "list"));
         ThemeHelper.applyTheme(this, bar, themeId);
      }

      // Long-pressing a row opens the menu built in onCreateContextMenu.
      final ListView listView = getListView();
      registerForContextMenu(listView);

      View frostingView = findViewById(R.id.background_frosting);
      if (frostingView != null) {
         frostingView.setBackgroundColor(0x7F333333);
      }
      
      boolean restored = false;
      // Restores the track info dialog state and the refresh flags; a saved trackInfoItem marks
      // the activity as restored, which changes the load age below.
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState
               .getBoolean("ShowingTrackInfo");
         trackInfoItem = (AudioItem) savedInstanceState
               .getParcelable("GettingTrackInfo");
         if (trackInfoItem != null) {
            restored = true;
         }
         trackInfoTitle = savedInstanceState
               .getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState
               .getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState
               .getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState
               .getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState
               .getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState
               .getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState
               .getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         // The saved title is shown before any service broadcast arrives.
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         refreshProgressPending = savedInstanceState
               .getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState
               .getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState
               .getBoolean("PlaylistIsExpandable");
      }

      needsSync = false;
      // When the manager is idle, this screen starts the work. When it is already loading or
      // expanding, a broadcast will deliver the result, so only the flags are set and, while it is
      // expanding, the spinner is shown.
      if (!Audio77185_PlaylistManager
            .isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist
               .isExpandable(
                     this,
                     R.array.Audio77185_track_types,
                     R.array.Audio77185_track_files);

         if (playlistExpandable) {
            needRefreshAction = true;
            // A restored dialog asks for maxAge 0; a fresh start accepts a saved file up to
            // 86,400,000 ms old, which is 24 hours.
            loadPlaylist(showingTrackInfo || restored ? 0L
                  : 86400000L);
         } else {
            // A non-expandable list is built synchronously from the four resource arrays and shown
            // at once, with no manager round trip.
            PlaylistExpander expander = new PlaylistExpander(this);
            playlist = expander.setFolder(
                  "Audio77185/playlist_510450_442089_77185")
                  .setTracks(this, R.array.Audio77185_track_files,
                        R.array.Audio77185_track_titles,
                        R.array.Audio77185_track_descriptions,
                        R.array.Audio77185_track_types)
                  .setBackgroundDefaults(BackgroundDefaults.AUTOMATIC)
                  .setPlayOrder(getShuffleMode())
                  .setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
            updateListAdapter(listView);
         }
      } else {
         // After recreation the expandable flags were already restored from the bundle, so they
         // are computed only on a first start.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist
                  .isExpandable(
                        this,
                        R.array.Audio77185_track_types,
                        R.array.Audio77185_track_files);
            needRefreshAction = playlistExpandable;
         }
         if (Audio77185_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }

      // Hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

      ServiceHelper.initialize(this);

      WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
      if (manager != null) {
         Display display = manager.getDefaultDisplay();
         if (display != null) {
            rotation = display.getRotation();
         }
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
         ContextMenu.ContextMenuInfo menuInfo) {
      // Entries are added only for a valid index. Each entry uses the action number as its group
      // and the list row as its item id, which onContextItemSelected reads back.
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // Uses the same offset arithmetic as onContextItemSelected, so both map a row to the same
      // playlist index.
      int contextIndex = info.position + listOffset;
      if (playlist != null && playlist.isValidIndex(contextIndex)) {
         AudioItem audioItem = playlist.getItem(contextIndex);
         if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
            // Track info is offered only when the item exists; a null item still gets the other
            // entries under a generic header.
            menu.add(6, info.position, 0,
                  R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The ringtone entry also requires telephony, matching the check in setRingtone.
         if (ringtoneEnabled && hasTelephony()) {
            menu.add(1, info.position, 0,
                  R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            menu.add(2, info.position, 0,
                  R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(3, info.position, 0,
                  R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(4, info.position, 0,
                  R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      // Dialog 0 is the about box, 2 is the track info view and 3 is the indeterminate progress
      // shown while info loads. Their contents are filled in onPrepareDialog, because the activity
      // caches each created dialog.
      switch (id) {
         case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
         case 2:
            LayoutInflater inflater = LayoutInflater
                  .from(this);
            if (inflater != null) {
               trackInfoView = inflater.inflate(
                     R.layout.audio_track_info, null);
            }
            // Both the OK button and cancelling go through listeners that hold this activity.
            dialog = new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok,
                        new ClearFlagOnClick3(this))
                  .setOnCancelListener(
                        new ClearFlagOnCancel4(
                              this)).create();
            break;
         case 3:
            // Cancelling the progress dialog goes to CancelRequestOnCancel with this activity.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog
                  .setMessage(getString(
                        R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog
                  .setOnCancelListener(
                        new CancelRequestOnCancel(
                              this));
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // The share provider gets its intent once, when the menu is created; choosing the share item
      // in onOptionsItemSelected builds a fresh intent instead.
      MenuInflater menuInflater = getSupportMenuInflater();
      menuInflater.inflate(R.menu.audio_list_options_menu, menu);
      if (trackInfoEnabled) {
         MenuItem shareMenuItem = menu
               .findItem(R.id.share);
         if (shareMenuItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
                  .getActionProvider();
            if (shareActionProvider != null) {
               shareActionProvider
                     .setShareHistoryFileName("share_history.xml");
               shareActionProvider
                     .setShareIntent(createShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      menuInflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item is kept only for expandable lists; when it stays, a spinner request from
      // before the menu existed is applied now.
      if (needRefreshAction) {
         refreshMenuItem = menu
               .findItem(R.id.refresh);
         if (refreshProgressPending) {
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
      // Cancels any track info lookup and stops the blink animator before dropping the service and
      // image references, so callbacks that arrive later find nothing to update.
      LifecycleHelper.onDestroy(this);
      super.onDestroy();
      if (currentTask != null) {
         currentTask.cancel(true);
         currentTask = null;
      }
      trackInfoItem = null;
      flashAnimator.stop();
      audioService = null;
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      // Uses the same offset as the context menu; a negative index is ignored.
      int trackIndex = listOffset + position;
      if (trackIndex >= 0) {
         playTrack(trackIndex);
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      // Refresh saves the scroll position and then rebuilds the list through expandPlaylist. The
      // shuffle items change the order but report unhandled, so the theme helper and the
      // superclass still see them; the repeat items need a playlist.
      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               Intent stopIntent = new Intent(audioService.getStopAction(),
                     null, this, audioService.getClass());
               startService(stopIntent);
            }
            handled = true;
            break;
         case R.id.refresh:
            savePlaybackState();
            expandPlaylist();
            handled = true;
            break;
         case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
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
            if (playlist != null) {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
               break;
            }
            handled = false;
            break;
         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
               break;
            }
            handled = false;
            break;
         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
               break;
            }
            handled = false;
            break;
         case R.id.goto_current_track:
            // Scrolls to the service's current track only when it is on this playlist and the
            // index is valid; otherwise a no-current-track toast is shown.
            if (playlist != null) {
               AudioService service = audioService;
               if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
                     && playlist.isValidIndex(playlist.getCurrentIndex())) {
                  getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                  handled = true;
                  break;
               }
            }
            Toast.makeText(this, R.string.no_current_track,
                  Toast.LENGTH_LONG).show();
            handled = true;
            break;
         default:
            handled = false;
            break;
      }

      // The item counts as handled if this switch, ThemeHelper or the superclass claims it; the
      // later handlers run only when an earlier one did not.
      if (handled || ThemeHelper.onOptionsItemSelected(this, item)
            || super.onOptionsItemSelected(item)) {
         handled = true;
      }

      return handled;
   }

   @Override
   protected void onPause() {
      // The scroll position is saved on every pause, so updateListAdapter can restore it on the
      // next screen.
      LifecycleHelper.onPause(this);
      super.onPause();
      savePlaybackState();
      retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // For dialog 2, each of the five fields shows its heading, divider and text only when it is
      // non-empty, and is otherwise hidden. For dialog 3, a lookup task is chosen by item type:
      // StreamInfoTask for live streams, MetadataLoadTask for assets, RemoteInfoTask for anything
      // else.
      if (id == 2) {
         if (showingTrackInfo) {
            if (trackInfoView != null) {
               TextView tv = (TextView) trackInfoView
                     .findViewById(R.id.title_text);
               if (tv != null) {
                  if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                     tv.setText(trackInfoTitle);
                  } else {
                     tv.setText(getString(R.string.track_has_no_title));
                  }
               }
               View heading = trackInfoView
                     .findViewById(R.id.artist_heading);
               View line = trackInfoView.findViewById(R.id.artist_line);
               tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
               if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                  if (heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }
                  if (line != null) {
                     line.setVisibility(View.VISIBLE);
                  }
                  if (tv != null) {
                     tv.setText(trackInfoArtist);
                     tv.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading != null) {
                     heading.setVisibility(View.GONE);
                  }
                  if (line != null) {
                     line.setVisibility(View.GONE);
                  }
                  if (tv != null) {
                     tv.setVisibility(View.GONE);
                  }
               }
               heading = trackInfoView.findViewById(R.id.album_heading);
               line = trackInfoView.findViewById(R.id.album_line);
               tv = (TextView) trackInfoView.findViewById(R.id.album_text);
               if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                  if (heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }
                  if (line != null) {
                     line.setVisibility(View.VISIBLE);
                  }
                  if (tv != null) {
                     tv.setText(trackInfoAlbum);
                     tv.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading != null) {
                     heading.setVisibility(View.GONE);
                  }
                  if (line != null) {
                     line.setVisibility(View.GONE);
                  }
                  if (tv != null) {
                     tv.setVisibility(View.GONE);
                  }
               }
               heading = trackInfoView.findViewById(R.id.year_heading);
               line = trackInfoView.findViewById(R.id.year_line);
               tv = (TextView) trackInfoView.findViewById(R.id.year_text);
               if (trackInfoYear != null && trackInfoYear.length() > 0) {
                  if (heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }
                  if (line != null) {
                     line.setVisibility(View.VISIBLE);
                  }
                  if (tv != null) {
                     tv.setText(trackInfoYear);
                     tv.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading != null) {
                     heading.setVisibility(View.GONE);
                  }
                  if (line != null) {
                     line.setVisibility(View.GONE);
                  }
                  if (tv != null) {
                     tv.setVisibility(View.GONE);
                  }
               }
               heading = trackInfoView.findViewById(R.id.shoutcast_heading);
               line = trackInfoView.findViewById(R.id.shoutcast_line);
               tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
               if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                  if (heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }
                  if (line != null) {
                     line.setVisibility(View.VISIBLE);
                  }
                  if (tv != null) {
                     tv.setText(trackInfoShoutcast);
                     tv.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (heading != null) {
                     heading.setVisibility(View.GONE);
                  }
                  if (line != null) {
                     line.setVisibility(View.GONE);
                  }
                  if (tv != null) {
                     tv.setVisibility(View.GONE);
                  }
               }
               heading = trackInfoView.findViewById(R.id.description_heading);
               line = trackInfoView.findViewById(R.id.description_line);

               tv = (TextView) trackInfoView.findViewById(R.id.description_text);
               if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                  if (heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }
                  if (line != null) {
                     line.setVisibility(View.VISIBLE);
                  }
                  if (tv != null) {
                     tv.setText(trackInfoDescription);
                     tv.setVisibility(View.VISIBLE);
                     // The scroll runnable is posted so it runs after the description text has
                     // been laid out.
                     ScrollView sv = (ScrollView) trackInfoView
                           .findViewById(R.id.scrollview);
                     if (sv != null) {
                        sv.post(new ScrollToBottomRunnable4(
                              this, sv));
                     }
                  }
               } else {
                  if (heading != null) {
                     heading.setVisibility(View.GONE);
                  }
                  if (line != null) {
                     line.setVisibility(View.GONE);
                  }
                  if (tv != null) {
                     tv.setVisibility(View.GONE);
                  }
               }
            }
         }
      } else if (id == 3) {
         // A null item posts StreamInfoErrorRunnable2 instead of starting a task.
         final AudioItem audioItem = trackInfoItem;
         if (audioItem != null) {
            if (audioItem.getTrackType().isLiveStream()) {
               trackInfoItem = audioItem;
               MetadataCallback9 callback = new MetadataCallback9(this, audioItem);
               StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
               currentTask = streamInfoTask;
               streamInfoTask.execute(audioItem.getUri());
            } else {
               trackInfoItem = audioItem;
               StreamInfoCallback9 callback = new StreamInfoCallback9(this, audioItem);
               if (audioItem.isAsset()) {
                  MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
                  currentTask = metadataLoadTask;
                  try {
                     // Asset paths are relative to the playlist folder; for example, the URI a.mp3
                     // opens Audio77185/playlist_510450_442089_77185/a.mp3. An empty folder leaves
                     // the URI unchanged.
                     String trackPath = audioItem.getUri();
                     String playlistFolder = playlist != null ? playlist.getFolder()
                           : "Audio77185/playlist_510450_442089_77185";
                     if (playlistFolder != null && !"".equals(playlistFolder)) {
                        trackPath = playlistFolder + "/" + trackPath;
                     }
                     metadataLoadTask.execute(getAssets().openFd(trackPath));
                  } catch (IOException e) {
                     // A missing asset clears the task and the item, then posts ShowStreamRunnable
                     // for the same item.
                     e.printStackTrace();
                     currentTask = null;
                     trackInfoItem = null;
                     if (handler != null) {
                        handler.post(new ShowStreamRunnable(this, audioItem));
                     }
                  }
               } else {
                  RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                  currentTask = remoteInfoTask;
                  remoteInfoTask.execute(audioItem.getUri());
               }
            }
         } else {
            if (handler != null) {
               handler.post(new StreamInfoErrorRunnable2(this));
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Checks the submenu entries that match the saved shuffle and repeat modes, which are read
      // from preferences on every preparation.
      MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
      if (menuItem != null) {
         SubMenu submenu = menuItem.getSubMenu();
         if (submenu != null) {
            PlayOrder playOrder = getShuffleMode();
            int menuItemId = playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                  : R.id.shuffle_mode_on;
            MenuItem subitem = submenu.findItem(menuItemId);
            if (subitem != null) {
               subitem.setChecked(true);
            }
         }
      }
      menuItem = menu.findItem(R.id.repeat_mode);
      if (menuItem != null) {
         SubMenu submenu = menuItem.getSubMenu();
         if (submenu != null) {
            int menuItemId = R.id.repeat_mode_off;
            RepeatMode repeatMode = getRepeatMode();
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
            MenuItem subitem = submenu.findItem(menuItemId);
            if (subitem != null) {
               subitem.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable lists are refreshed on restart: an EXPANDED status expands again, and a
      // SAVED status loads the file if it is no more than a day old.
      if (playlistExpandable) {
         LifecycleHelper.onRestart();
         PlaylistStatus status = Audio77185_PlaylistManager
               .getStatus(this);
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
      // Kept until onResume, when the list has its adapter.
      listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Applied once and then cleared, so later resumes keep the current scroll position.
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

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // The list state is kept in the field as well as in the bundle.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);

      if (trackInfoItem != null) {
         outState.putParcelable("GettingTrackInfo", trackInfoItem);
      }
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is captured only while the info dialog is showing; otherwise the
      // previous value of trackInfoScrollY is not written.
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
      outState.putBoolean("StartProgressWhenActionReady",
            refreshProgressPending);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      // Binds the audio service with the START action and the cache service, registers the three
      // receivers, and refreshes the seek bar; onStop undoes each of these.
      super.onStart();
      LifecycleHelper.onStart(this);
      ActionBar bar = getSupportActionBar();
      ThemeHelper.setActionBarTheme(bar, themeId);
      streamType = PodcastPreferences.getPlayerType(this);
      // The binding flag is set before bindService, so a second onStart before the connection
      // arrives does not bind twice.
      if (!serviceBound && !serviceBinding) {
         serviceBinding = true;
         Intent bindIntent = new Intent(
               "com.lanrera.fullmp3.tatadev.audio.action.START", null, this,
               AudioService.class);
         bindIntent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
         bindService(bindIntent, playerConnection,
               Context.BIND_AUTO_CREATE);
      }
      if (!showAds) {
         // The bind result is stored so onStop unbinds only a connection that was actually made.
         showAds = bindService(new Intent(this, AudioCacheService.class), cacheConnection,
               Context.BIND_AUTO_CREATE);
      }
      // Receivers are created and registered only when absent, so a repeated onStart without an
      // onStop does not register twice.
      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter(
               "com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED");
         filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED");
         filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED");
         filter.addAction("com.lanrera.fullmp3.tatadev.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter(
               "com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }
      if (playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter(
               "com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction(
               "com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction(
               "com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction(
               "com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction(
               "com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }
      // The seek bar is synced here for the case where the service is already connected; when it
      // is not, the bar is disabled until the service arrives.
      updateSeekBar();
   }

   @Override
   protected void onStop() {
      super.onStop();
      // For expandable lists the playlist is saved unless the manager is already saving or
      // expanding.
      if (playlistExpandable) {
         if (!Audio77185_PlaylistManager
               .isSavingOrExpanding(this)) {
            savePlaylist();
         }
      }
      if (loadTask != null) {
         loadTask.cancel(true);
         loadTask = null;
      }
      // Unbinds even while a bind is still pending, and clears both flags, so the next onStart
      // binds again.
      if (serviceBound || serviceBinding) {
         unbindService(playerConnection);
         serviceBound = false;
         serviceBinding = false;
      }
      if (showAds) {
         unbindService(cacheConnection);
         showAds = false;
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
      // These views are dropped so the next start looks them up again.
      trackTitleView = null;
      seekBar = null;
      // The spinner is hidden because the refresh item's action view may not survive until the
      // next start.
      hideRefreshProgress();
      LifecycleHelper.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService service = audioService;
   }

   // -------------------------------------------------------------------------
   // Broadcast receivers
   // -------------------------------------------------------------------------

   /** Broadcast receiver for broadcasts from {@link AudioCacheService}. */
   public static class AudioCacheServiceReceiver extends BroadcastReceiver {

      Audio77185 activity;

      @Override
      public void onReceive(Context context, Intent intent) {
         // Cache broadcasts need no handling on this screen.
      }
   }

   /**
    * Reacts only while the service is on this screen's playlist; broadcasts about other lists are
    * ignored entirely.
    */
   public static class AudioServiceReceiver extends BroadcastReceiver {

      final private Audio77185 activity;

      public AudioServiceReceiver(Audio77185 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (activity.isServicePlayingPlaylist()) {
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
               String stateString = intent
                     .getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
               int playerTypeValue = intent.getIntExtra(
                     "com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
               // valueOf throws if the state extra is missing or names no PlaybackState constant.
               PlaybackState currentState = PlaybackState
                     .valueOf(stateString);
               switch (currentState) {
                  // Preparing shows the new title and the pause button and resets the time to 0:00
                  // before the track starts.
                  case Preparing:
                     if (activity.audioService != null) {
                        String trackTitle = activity.audioService
                              .getNowPlayingText();
                        activity.setTrackTitle(trackTitle);
                     }
                     activity.updatePlayPauseButtons(true);
                     activity.stopTimeFlashing();
                     if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                     }
                     activity.setCurrentTime("0:00");
                     break;
                  // Playing syncs the seek bar, which also starts the position updater, and stops
                  // any blinking left from a pause.
                  case Playing:
                     activity.updateSeekBar();
                     activity.updatePlayPauseButtons(true);
                     activity.stopTimeFlashing();
                     break;
                  // Paused shows the play button and makes the current time blink.
                  case Paused:
                     activity.updatePlayPauseButtons(false);
                     activity.startTimeFlashing();
                     break;
                  // Stopped resets the bar and clears the title, unless the title already shows
                  // the no-track text.
                  case Stopped:
                     activity.resetSeekBar();
                     activity.updatePlayPauseButtons(false);
                     activity.stopTimeFlashing();
                     if (activity.statusText != null
                           && !activity.statusText.equals(activity
                                 .getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                     }
                     break;
                  default:
                     break;
               }
               // Every state change redraws the rows so the adapter can mark the current track.
               BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
               if (activity.seekBar != null) {
                  int seekPosition = intent.getIntExtra(
                        "com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                  activity.seekBar.setProgress(seekPosition);
                  String seekTime = TimeFormatter.format(seekPosition);
                  activity.setCurrentTime(seekTime);
               }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED"
                  .equals(action)) {
               String nowPlayingText = intent
                     .getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
               // An empty text becomes the no-track text. A non-empty text is blanked while the
               // service is stopped, so a late update does not bring back a title that the Stopped
               // branch cleared.
               if (nowPlayingText != null && nowPlayingText.length() != 0) {
                  if (activity.audioService != null
                        && activity.audioService.getState()
                              == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(
                              R.string.no_track))) {
                     nowPlayingText = "";
                  }
               } else {
                  nowPlayingText = activity
                        .getString(R.string.no_track);
               }
               activity.setTrackTitle(nowPlayingText);
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
               // Nothing to update for a track change.
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
               // Error messages replace the title; a broadcast without a message changes nothing.
               String message = intent
                     .getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
               if (message != null) {
                  activity.setTrackTitle(message);
               }
            }
         }
      }
   }

   /**
    * Installs the manager's playlist after a load or expansion, requests expansion when no saved
    * list could be loaded, and hides the refresh spinner when expansion ends or fails.
    */
   public static class PlaylistManagerReceiver extends BroadcastReceiver {

      final Audio77185 activity;

      public PlaylistManagerReceiver(Audio77185 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         if ("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.PLAYLIST_LOADED"
               .equals(action)) {

            // Decided before the playlist is replaced: true when the service has no list or is on
            // the old list, so the new list is handed to the service below.
            boolean playing = activity.audioService != null
                  && (activity.audioService.getPlaylist() == null
                  || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            // The loaded list takes the user's saved repeat and shuffle modes rather than those
            // stored in the file.
            Playlist managerPlaylist = Audio77185_PlaylistManager.getPlaylist();
            if (managerPlaylist != null) {
               activity.playlist = managerPlaylist;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlayOrder(playOrder);

               // syncServicePlaylist runs before the adapter update, so needsSync in
               // updateListAdapter sees the service's new list.
               activity.syncServicePlaylist(activity.playlist);

               activity.updateListAdapter(activity.getListView());

               activity.updateModeIndicators();

               // The loaded list is saved again with the modes applied above.
               activity.savePlaylist();

               if (playing) {
                  activity.audioService
                        .setPlaylist(activity.playlist);
                  activity.audioService.refresh();
               }

               activity.updateSeekBar();
               // A service that is paused on this playlist makes the current time blink again on
               // the new list.
               if (activity.audioService != null
                     && activity.isServicePlayingPlaylist()
                     && activity.audioService.getState() == PlaybackState.Paused) {
                  activity.startTimeFlashing();
               }
            }
         } else if ("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
               .equals(action)) {
            // A missing or unusable saved file leads to a fresh expansion from the resources.
            activity.expandPlaylist();
         } else if ("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
               .equals(action)) {
            // Same steps as the LOADED branch, except no save, because the manager saves after
            // expanding, and no seek bar refresh.
            boolean playing = activity.audioService != null
                  && (activity.audioService.getPlaylist() == null
                  || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist managerPlaylist = Audio77185_PlaylistManager.getPlaylist();
            if (managerPlaylist != null) {
               activity.playlist = managerPlaylist;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlayOrder(playOrder);

               activity.syncServicePlaylist(activity.playlist);

               activity.updateListAdapter(activity.getListView());

               activity.updateModeIndicators();

               if (playing) {
                  activity.audioService
                        .setPlaylist(activity.playlist);
                  activity.audioService.refresh();
               }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
         } else if ("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.PLAYLIST_SAVED"
               .equals(action)) {
            // Do nothing
         } else if ("com.lanrera.fullmp3.tatadev.Audio77185.PlaylistManager.broadcast.ERROR"
               .equals(action)) {
            String statusString = intent
                  .getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            if (statusString != null) {
               // Only ERROR_EXPANDING hides the spinner; other error statuses are ignored, and
               // valueOf throws on a status name that is not a constant.
               PlaylistStatus status = PlaylistStatus.valueOf(statusString);
               switch (status) {
                  case ERROR_EXPANDING:
                     activity.hideRefreshProgress();
                     break;
                  default:
                     break;
               }
            }
         }
      }
   }

   /**
    * Registered between onStart and onStop for the SetRingtoneService result broadcasts.
    */
   public static class SetRingtoneReceiver extends BroadcastReceiver {

      final Audio77185 activity;

      public SetRingtoneReceiver(Audio77185 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No action is taken for this broadcast.
         } else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
            // No action is taken for this broadcast.
         }
      }
   }
}
