/*
 * Shows one playlist of audio tracks as a list with playback controls, and drives playback through
 * a bound AudioService and downloads through a bound AudioCacheService. The playlist is either
 * built straight from the track resource arrays or loaded, expanded and saved as JSON by the
 * Audio77087_PlaylistManager service, whose broadcasts the activity receives. Taps and menu
 * choices become intents to the audio, cache or ringtone services, and the activity copies its
 * playlist into the audio service before asking for playback. Shuffle and repeat modes are stored
 * in shared preferences and mirrored onto both playlists. onStart binds services and registers
 * receivers, and onStop saves, unbinds and unregisters.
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

public class Audio77087 extends SherlockListActivity implements View.OnClickListener
{
 private static boolean defaultFlag;
 /**
  * Shared by all instances. onCreate asks it whether the action bar home button should act as up
  * for the "list" screen.
  */
 private static HomeUpHelper homeUpHelper;
 private PlaylistLoader infoTask;
 /**
  * Stays -1 until onCreate resolves it from ThemeHelper. It is also passed to ThemeHelper when the
  * share text falls back to the activity title.
  */
 int themeId = -1;
 /**
  * Set when the activity hands over a non-configuration instance during a configuration change,
  * and cleared again in onPause.
  */
 private boolean retainingConfig;
 /**
  * The action bar refresh item. It is null before the options menu exists and whenever the refresh
  * action is removed from the menu.
  */
 private MenuItem refreshMenuItem;
 /**
  * True while a refresh progress indicator is owed but no menu item exists yet to show it on. It
  * is saved as StartProgressWhenActionReady, so it survives recreation.
  */
 private boolean refreshInProgress;
 /**
  * Added to list positions to turn them into playlist indexes, and subtracted to go from a
  * playlist index back to a list row.
  */
 private int listOffset;
 /**
  * Stays -1 until onCreate reads the display rotation.
  */
 private int lastRotation;
 TextView timeCurrentView;
 private TextView timeTotalView;
 private TextView trackTitleView;
 private ImageView frostingView;
 private ImageButton playButton;
 private ImageButton pauseButton;
 /**
  * updateSeekBar looks this up again on each call and onStop clears it, so a view from an old
  * layout is not kept.
  */
 SeekBar seekBar;
 /**
  * The activity's own copy of the list. The service can hold a different Playlist object, and
  * matches() decides whether the two describe the same list.
  */
 Playlist playlist;
 private PlayerType playerType = PlayerType.STREAM;
 /**
  * Created on first use and then reused by showStatusToast.
  */
 private Toast statusToast = null;
 /**
  * Null when no service object is at hand, and onDestroy sets it back to null. Code that uses it
  * checks for null first or goes through isPlaylistPlaying.
  */
 AudioService audioService;
 private Audio77087AudioServiceReceiver audioServiceReceiver;
 AudioCacheService audioCacheService;
 /**
  * Together with bindRequested, this decides whether onStop unbinds audioConnection. playTrack
  * binds again only while this is false.
  */
 boolean serviceBound = false;
 /**
  * Set as soon as bindService is called for audioConnection. This stops onStart from binding a
  * second time, and lets onStop unbind a bind that is still pending.
  */
 private boolean bindRequested = false;
 private Audio77087SetRingtoneReceiver ringtoneReceiver;
 private Audio77087PlaylistManagerReceiver playlistManagerReceiver;
 /**
  * Whether the options menu keeps its refresh item. It follows playlistExpandable and is saved
  * across recreation.
  */
 private boolean needRefreshAction;
 /**
  * Turns the share action provider in the options menu on or off.
  */
 private boolean shareMenuEnabled = true;
 private boolean shareEnabled = true;
 /**
  * Whether the track arrays describe an expandable playlist. It decides whether the playlist goes
  * through the PlaylistManager service and whether onStop saves it.
  */
 private boolean playlistExpandable;
 /**
  * These three flags gate the alarm, notification and ringtone entries in the context menu, and
  * the matching handlers in onContextItemSelected.
  */
 private boolean alarmEnabled = true;
 private boolean notificationEnabled = true;
 private boolean ringtoneEnabled = true;
 /**
  * When true, the next refreshListAdapter call that finds both a playlist and a service may start
  * track 0, then clears the flag. onCreate starts it as false.
  */
 boolean pendingSync;
 /**
  * The running cache status pass, if any. resetCacheState cancels it before starting another, and
  * onStop cancels it too.
  */
 CacheStatusTask2 loadTask;
 /**
  * Holds the result of binding cacheConnection in onStart, so onStop unbinds only a bind that
  * succeeded.
  */
 boolean infoLoading;
 /**
  * Whether dialog 2 (track info) is showing. It is saved as ShowingTrackInfo, and
  * onSaveInstanceState uses it to decide whether to read the dialog's scroll position.
  */
 boolean showingTrackInfo;
 /**
  * Field values for the info dialog; onPrepareDialog hides any row whose value is null or empty.
  * All six values are saved and restored with the instance state.
  */
 String trackInfoTitle;
 String trackInfoAlbum;
 String trackInfoArtist;
 String trackInfoYear;
 String trackInfoShoutcast;
 String trackInfoDescription;
 /**
  * The item whose details are being fetched. It is saved as GettingTrackInfo, so a recreated
  * activity knows a fetch was under way.
  */
 AudioItem trackInfoItem;
 /**
  * The running metadata fetch, which onDestroy cancels.
  */
 InfoTask trackInfoTask;
 /**
  * Content view of dialog 2. It is kept so onPrepareDialog can fill its rows and
  * onSaveInstanceState can read its scroll offset.
  */
 private View trackInfoView;
 /**
  * Vertical scroll of the info dialog's scroll view in pixels, carried across recreation.
  */
 int trackInfoScrollY;
 /**
  * Created in the constructor, so it posts to the looper of the thread that builds the activity.
  * onPrepareDialog uses it to post follow-ups that run after the callback returns.
  */
 private final Handler handler;
 /**
  * One connection object per service, created once, because unbindService must receive the same
  * object that bindService was given.
  */
 private ServiceConnection audioConnection;
 private ServiceConnection cacheConnection;
 /**
  * Drives BlinkRunnable31 for the time blink; startIndicatorFader and stopIndicatorFader switch
  * it.
  */
 ProgressTimer indicatorFader;
 /**
  * Posted on the seek bar by updateSeekBar, to run one second later while the service is playing.
  */
 Runnable progressUpdater;
 /**
  * List scroll state taken from the saved instance. onResume applies it once and then clears it.
  */
 private Parcelable listState;
 boolean blinkVisible = false;
 /**
  * The last text passed to setTrackTitle. It is saved as StatusText and shown again by onCreate.
  */
 String statusText;
 
 static
 {
  defaultFlag = true;
  homeUpHelper = new HomeUpHelper();
 }
 
 /**
  * Builds the handler, both service connections and both runnables once per instance, before
  * onCreate can use any of them.
  */
 public Audio77087()
 {
  handler = new Handler();
  lastRotation = -1;
  audioConnection = new PlayerServiceConnection23(this);
  cacheConnection = new CacheServiceConnection51(this);
  indicatorFader = new ProgressTimer(new BlinkRunnable31(this));
  progressUpdater = new ProgressUpdateRunnable23(this);
 }
 
 /**
  * Builds the text as "Title (Artist, Album, Year)" and leaves out empty parts: title "A" with
  * only year "1999" gives "A (1999)". An empty title falls back to the URI, and a null item gives
  * an empty summary. Only a non-empty summary goes through the listening_to format.
  */
 private String buildNowPlayingText(AudioItem item)
 {
  String summary;
  if (item != null)
  {
   summary = item.getTitle();
   if ((summary != null) && (summary.length() > 0))
   {
    String artist = item.getArtist();
    String album = item.getAlbum();
    String year = item.getYear();
    boolean hasArtist = (artist != null) && (artist.length() > 0);
    boolean hasAlbum = (album != null) && (album.length() > 0);
    boolean hasYear = (year != null) && (year.length() > 0);
    if ((hasArtist) || (hasAlbum) || (hasYear))
    {
     String details = summary + " (";
     if (hasArtist)
     {
      details = details + artist;
      if (hasAlbum) {
       details = details + ", " + album;
      }
      if (hasYear) {
       details = details + ", " + year;
      }
     }
     else if (hasAlbum)
     {
      details = details + album;
      if (hasYear) {
       details = details + ", " + year;
      }
     }
     else if (hasYear)
     {
      details = details + year;
     }
     summary = details + ")";
    }
    // A shared URI goes after the summary, separated by one space, so "A (1999)" becomes "A
    // (1999)" followed by a space and the URI.
    if (item.isUriShared())
    {
     if (summary.length() > 0) {
      summary = summary + " ";
     }
     summary = summary + item.getUri();
    }
   }
   else
   {
    // With no title, only the URI is used, and it skips the artist and album formatting.
    String uri = item.getUri();
    if ((uri != null) && (uri.length() > 0)) {
     summary = item.getUri();
    } else {
     summary = "";
    }
   }
  }
  else
  {
   summary = "";
  }
  return summary.length() > 0 ? getString(R.string.listening_to, summary) : "";
 }
 
 /**
  * type is RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM; any other value throws from getTypeLabel
  * when a toast is built. Checks run in this order: storage mounted, playlist present, item found,
  * not a live stream, and, for ringtones, a device with telephony. The work itself happens in
  * SetRingtoneService.
  */
 private void setTrackAs(int index, int type)
 {
  String state = Environment.getExternalStorageState();
  if (!"mounted".equals(state))
  {
   Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
   return;
  }
  if (playlist != null)
  {
   AudioItem item = null;
   // An out-of-range index leaves item null, which ends in the could-not-get-item toast.
   if (playlist.isValidIndex(index)) {
    item = playlist.getItem(index);
   }
   if (item != null) {
    if (item.getTrackType().isLiveStream())
    {
     Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
    }
    else if ((!isPhoneDevice()) && (type == RingtoneManager.TYPE_RINGTONE))
    {
     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    }
    else
    {
     // SetRingtoneService receives the item, the playlist folder and the sound type. onStart
     // registers ringtoneReceiver for that service's RINGTONE_SET and ERROR broadcasts.
     Intent intent = new Intent(this, SetRingtoneService.class);
     intent.putExtra("com.lanrera.fullmp3.tatadev.SetRingtoneService.AUDIO_ITEM", item);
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
 }
 
 /**
  * Asks the PlaylistManager service to load Audio77087_playlist.json, passing maxAge in
  * milliseconds. Nothing is returned here; the receiver registered in onStart listens for
  * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED and ERROR.
  */
 private void loadPlaylist(long maxAge)
 {
  Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.action.LOAD", null, this, Audio77087_PlaylistManager.class);
  intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77087_playlist.json");
  intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
  startService(intent);
 }
 
 /**
  * The first call creates a PlaylistAdapter with the row layout. Later calls swap the playlist
  * into the existing adapter, so the ListView keeps its adapter. A null list view makes the call a
  * no-op.
  */
 void refreshListAdapter(ListView lv)
 {
  if (lv == null) {
   return;
  }
  if (getListAdapter() == null)
  {
   PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77087);
   setListAdapter(adapter);
  }
  else
  {
   PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
   if (adapter != null) {
    adapter.setPlaylist(playlist);
   }
  }
  // Restores the scroll that savePosition stored. With nothing stored, it goes to row 0 at offset
  // 0.
  SharedPreferences prefs = getPreferences(MODE_PRIVATE);
  if (prefs != null) {
   int listIndex = prefs.getInt("listIndex", 0);
   int listTop = prefs.getInt("listTop", 0);
   getListView().setSelectionFromTop(listIndex, listTop);
  }
  // Deferred start: track 0 plays when the service is playing anything, or is paused on another
  // playlist. If it is paused on this same playlist, nothing starts, so a later resume continues.
  // Either way the flag is cleared, so this runs once.
  if ((pendingSync) && (playlist != null) && (audioService != null))
  {
   boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
   if ((audioService.isPlaying()) || ((audioService.isPaused()) && (!isPlaylistPlaying))) {
    playTrack(0);
   }
   pendingSync = false;
  }
 }
 
 /**
  * SHUFFLE shows the on icon, and every other order, SEQUENTIAL included, shows the off icon. A
  * layout without the indicator is skipped.
  */
 private void updateShuffleIndicator(PlayOrder order)
 {
  ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
  if (shuffleIndicator == null) {
   return;
  }
  switch (order)
  {
  case SEQUENTIAL: 
   shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
   break;
  case SHUFFLE: 
   shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
   break;
  default: 
   shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
   break;
  }
 }
 
 private void setShuffleMode(PlayOrder order, String msg)
 {
  if (playlist != null)
  {
   // The activity's playlist is set first, and reshuffled for SHUFFLE, so hasSameOrder below
   // compares against the new order.
   playlist.setPlayOrder(order);
   if (order == PlayOrder.SHUFFLE) {
    playlist.shuffle();
   }
  }
  Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
  if (currentPlaylist != null)
  {
   currentPlaylist.setPlayOrder(order);
   if (order == PlayOrder.SHUFFLE)
   {
    // The service's playlist is reshuffled only when its order differs from the activity's, so two
    // lists that already share an order stay aligned. With no activity playlist, unique is true
    // and it is always shuffled.
    boolean unique = playlist != null ? !currentPlaylist.hasSameOrder(playlist) : true;
    if (unique) {
     currentPlaylist.shuffle();
    }
   }
  }
  updateShuffleIndicator(order);
  // The enum name is stored under PLAYLIST_MODE and read back with PlayOrder.valueOf in
  // getShuffleMode. commit writes synchronously.
  SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
  if (prefs != null)
  {
   SharedPreferences.Editor editor = prefs.edit();
   if (editor != null)
   {
    editor.putString("PLAYLIST_MODE", order.name());
    editor.commit();
   }
  }
  // Menu choices pass null and change the mode silently; indicator taps pass a message for the
  // toast.
  if ((msg != null) && (msg.length() > 0)) {
   showStatusToast(msg);
  }
 }
 
 private void updateRepeatIndicator(RepeatMode repeatMode)
 {
  ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
  if (repeatIndicator == null) {
   return;
  }
  switch (repeatMode)
  {
  case OFF: 
   repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
   break;
  case ONE_TRACK: 
   repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
   break;
  case ALL_TRACKS: 
   repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
   break;
  default: 
   repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
   break;
  }
 }
 
 /**
  * Applies the mode to the service and to the activity playlist, each only if present. It then
  * updates the icon and stores the enum name under REPEAT_MODE for getRepeatMode.
  */
 private void setRepeatMode(RepeatMode repeatMode, String msg)
 {
  if (audioService != null) {
   audioService.setRepeatMode(repeatMode);
  }
  if (playlist != null) {
   playlist.setRepeatMode(repeatMode);
  }
  updateRepeatIndicator(repeatMode);
  SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
  if (prefs != null)
  {
   SharedPreferences.Editor editor = prefs.edit();
   if (editor != null)
   {
    editor.putString("REPEAT_MODE", repeatMode.name());
    editor.commit();
   }
  }
  if ((msg != null) && (msg.length() > 0)) {
   showStatusToast(msg);
  }
 }
 
 /**
  * One Toast is kept and its text replaced, so quick repeated mode taps update a single toast
  * instead of queueing several. The duration is Toast.LENGTH_SHORT.
  */
 private void showStatusToast(String message)
 {
  if ((message == null) || (message.length() <= 0)) {
   return;
  }
  if (statusToast == null) {
   statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
  }
  if (statusToast != null)
  {
   statusToast.setText(message);
   statusToast.show();
  }
 }
 
 /**
  * Pause is shown only when playback is active and the service plays from this activity's
  * playlist; in every other case play is shown. The hidden one is View.GONE, the shown one View.VISIBLE.
  */
 void updatePlayPauseButtons(boolean playing)
 {
  int playlistPlaying = (playing) && (isPlaylistPlaying()) ? 1 : 0;
  if (playButton == null) {
   playButton = ((ImageButton)findViewById(R.id.play));
  }
  if (playButton != null) {
   if (playlistPlaying != 0) {
    playButton.setVisibility(View.GONE);
   } else {
    playButton.setVisibility(View.VISIBLE);
   }
  }
  if (pauseButton == null) {
   pauseButton = ((ImageButton)findViewById(R.id.pause));
  }
  if (pauseButton != null) {
   if (playlistPlaying != 0) {
    pauseButton.setVisibility(View.VISIBLE);
   } else {
    pauseButton.setVisibility(View.GONE);
   }
  }
 }
 
 /**
  * True only when the cache service is at hand, the URI is non-empty, and the file the cache
  * service maps that URI to exists on disk.
  */
 boolean isCached(String uri)
 {
  return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && (new File(audioCacheService.getFilePath(uri)).exists());
 }
 
 /**
  * Plays one row. It marks the row current in the activity playlist, hands that playlist to the
  * service and sends the service's play action with TRACK_INDEX.
  */
 private void playTrack(int index)
 {
  if (playlist != null) {
   playlist.setCurrentIndex(index);
  }
  // The item is read through the list adapter at the same index, so adapter rows and playlist
  // indexes must agree.
  AudioItem item = (AudioItem)getListAdapter().getItem(index);
  if ((item != null) && (audioService != null))
  {
   audioService.setPlaylist(playlist);
   audioService.refresh();
   audioService.setAutoAdvance(false);
   String action = audioService.getPlayAction();
   Intent intent = new Intent(action, null, this, audioService.getClass());
   intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", index);
   startService(intent);
   // Clearing the cached title view makes the next updateSeekBar call pull the now-playing text
   // from the service again.
   trackTitleView = null;
   // Without a bound service, the same play intent is also used to bind. Once bound, the seek bar
   // is refreshed right away.
   if (!serviceBound)
   {
    bindRequested = true;
    bindService(intent, audioConnection, BIND_AUTO_CREATE);
   }
   else
   {
    updateSeekBar();
   }
  }
 }
 
 void playFirstTrack()
 {
  playTrack(0);
 }
 
 // Hands the newly loaded playlist to the service, keeping the track it is currently on
 void syncServicePlaylist(Playlist newPlaylist)
 {
  if ((audioService != null) && (newPlaylist != null))
  {
   // A service without a playlist just receives the new one below.
   Playlist servicePlaylist = audioService.getPlaylist();
   if (servicePlaylist != null)
   {
    Playlist.checkState();
    // When the service already holds the activity's playlist, the index mapping is skipped and
    // only the play state is copied.
    if (!servicePlaylist.isEqualTo(playlist))
    {
     // A service playing some other playlist is left untouched, because this returns before
     // setPlaylist.
     if (!servicePlaylist.matches(newPlaylist)) {
      return;
     }
     // The service's own index is used only if the item at that index is the one it is playing.
     // Otherwise the playing item is looked up in the new list, first by object and then by URI.
     // For example, index 2 holding the playing track simply becomes index 2 in the new list.
     int index = servicePlaylist.getCurrentIndex();
     if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())))
     {
      AudioItem currentItem = audioService.getCurrentItem();
      if (currentItem != null)
      {
       index = newPlaylist.indexOf(currentItem);
       if (index == -1) {
        index = newPlaylist.indexOfUri(currentItem.getUri());
       }
      }
      else
      {
       index = -1;
      }
     }
     // An index of -1, or one outside the new list, leaves the new list's current index as it was.
     if (newPlaylist.isValidIndex(index)) {
      newPlaylist.setCurrentIndex(index);
     }
    }
    // The new list takes the service's play state before it is handed over and refreshed.
    newPlaylist.setState(audioService.getState());
   }
   audioService.setPlaylist(newPlaylist);
   audioService.refresh();
  }
 }
 
 /**
  * Looks the view up once and caches it; a layout without time_total is skipped.
  */
 private void setTotalTime(String timeStr)
 {
  if (timeTotalView == null) {
   timeTotalView = ((TextView)findViewById(R.id.time_total));
  }
  if (timeTotalView != null) {
   timeTotalView.setText(timeStr);
  }
 }
 
 /**
  * Maps a RingtoneManager sound type to its label; any other type throws IllegalArgumentException.
  */
 private String getTypeLabel(int type)
 {
  String format;
  switch (type)
  {
  case RingtoneManager.TYPE_RINGTONE: 
   format = getString(R.string.ringtone);
   break;
  case RingtoneManager.TYPE_ALARM: 
   format = getString(R.string.alarm_sound);
   break;
  case RingtoneManager.TYPE_NOTIFICATION: 
   format = getString(R.string.notification_sound);
   break;
  default: 
   throw new IllegalArgumentException("Invalid type: " + type);
  }
  return format;
 }
 
 /**
  * Looks the view up once and caches it; a layout without time_current is skipped.
  */
 void setCurrentTime(String timeStr)
 {
  if (timeCurrentView == null) {
   timeCurrentView = ((TextView)findViewById(R.id.time_current));
  }
  if (timeCurrentView != null) {
   timeCurrentView.setText(timeStr);
  }
 }
 
 /**
  * statusText is stored even when the layout has no title view, so the text still survives
  * recreation.
  */
 final void setTrackTitle(String title)
 {
  statusText = title;
  if (trackTitleView == null) {
   trackTitleView = ((TextView)findViewById(R.id.track_title));
  }
  if (trackTitleView != null) {
   trackTitleView.setText(title);
  }
 }
 
 /**
  * Builds a playlist shell with the folder and the stored modes, but no tracks, and parks it in
  * the PlaylistManager's static holder. It then sends EXPAND with the track resource arrays, and
  * SAVE_AFTER_EXPANDING asks the manager to save the result.
  */
 final void expandPlaylist()
 {
  Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77087_PlaylistManager.class);
  
  // This local shadows the playlist field, so the activity's current list is not changed here.
  Playlist playlist = new PlaylistExpander(this).setFolder("Audio77087/playlist_510450_442089_77087").setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
  if (playlist != null)
  {
   Audio77087_PlaylistManager.setCurrentPlaylist(playlist);
   intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77087_track_files);
   intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77087_track_titles);
   intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77087_track_descriptions);
   intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77087_track_types);
   intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77087_playlist.json");
   intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
   startService(intent);
   // The refresh spinner shows now, or once the options menu is created.
   showRefreshProgress();
  }
  else
  {
   // If the builder returns null, the list is redrawn with the playlist already held.
   Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
   refreshListAdapter(getListView());
  }
 }
 
 /**
  * Stored preferences decide the mode, and a missing REPEAT_MODE key gives OFF. RepeatMode.valueOf
  * throws for an unknown stored name and never returns null, so the fallbacks below run only when
  * no preferences object is returned.
  */
 final RepeatMode getRepeatMode()
 {
  RepeatMode repeat = null;
  SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
  if (prefs != null) {
   repeat = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
  }
  if (repeat == null) {
   if (playlist != null) {
    repeat = playlist.getRepeatMode();
   } else if (audioService != null) {
    repeat = audioService.getRepeatMode();
   } else {
    repeat = RepeatMode.OFF;
   }
  }
  return repeat;
 }
 
 /**
  * Uses the same scheme as getRepeatMode, with the PLAYLIST_MODE key and a default of SEQUENTIAL.
  */
 final PlayOrder getShuffleMode()
 {
  PlayOrder mode = null;
  SharedPreferences prefs = getSharedPreferences("com.lanrera.fullmp3.tatadev.AudioActivity", MODE_PRIVATE);
  if (prefs != null) {
   mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
  * Records the first visible row and its top pixel offset for refreshListAdapter. For example, row
  * 12 scrolled 40 px up stores 12 and -40, and restoring calls setSelectionFromTop(12, -40). An
  * empty list stores a top of 0.
  */
 private void savePosition()
 {
  int listIndex = getListView().getFirstVisiblePosition();
  View v = getListView().getChildAt(0);
  int listTop = v == null ? 0 : v.getTop();
  SharedPreferences prefs = getPreferences(MODE_PRIVATE);
  if (prefs != null)
  {
   SharedPreferences.Editor editor = prefs.edit();
   if (editor != null)
   {
    editor.putInt("listIndex", listIndex);
    editor.putInt("listTop", listTop);
    // With a playlist present, it also writes the play state name and the current index.
    if (playlist != null)
    {
     editor.putString("playerState", playlist.getState().name());
     editor.putInt("currentTrack", playlist.getCurrentIndex());
    }
    editor.commit();
   }
  }
 }
 
 /**
  * True when the service's playlist matches this activity's. It says nothing about whether audio
  * is actually playing; updatePlayPauseButtons combines it with the playing flag.
  */
 final boolean isPlaylistPlaying()
 {
  return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
 }
 
 /**
  * Ends the blinking of the time and shows it. Does nothing until setCurrentTime has looked up
  * timeCurrentView.
  */
 void startIndicatorFader()
 {
  if ((indicatorFader != null) && (timeCurrentView != null))
  {
   indicatorFader.stop();
   timeCurrentView.setVisibility(View.VISIBLE);
  }
 }
 
 /**
  * Phone type TelephonyManager.PHONE_TYPE_NONE means no phone. A missing TelephonyManager counts as a phone.
  */
 private boolean isPhoneDevice()
 {
  boolean isPhone = true;
  TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
  if ((telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
   isPhone = false;
  }
  return isPhone;
 }
 
 /**
  * Share text, in order of preference: first the service's now-playing text when it has a track,
  * unless that text equals no_track, plus the URI when the item allows sharing. Next, the activity
  * playlist's current item through buildNowPlayingText. Last, "listening to" the activity title.
  */
 private Intent createShareIntent()
 {
  String summary = "";
  if ((audioService != null) && (audioService.hasCurrentTrack()))
  {
   String title = audioService.getNowPlayingText();
   if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
    summary = getString(R.string.listening_to, new Object[] { title });
   }
   AudioItem item = audioService.getCurrentItem();
   if ((item != null) && (item.isUriShared()))
   {
    if (summary.length() > 0) {
     summary = summary + " ";
    }
    summary = summary + item.getUri();
   }
  }
  else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
  {
   summary = buildNowPlayingText(playlist.getCurrentItem());
  }
  if (summary.length() == 0) {
   summary = getString(R.string.listening_to, new Object[] { ThemeHelper.getActivityTitle(this, themeId) });
  }
  Intent intent = new Intent("android.intent.action.SEND");
  intent.setType("text/plain");
  intent.putExtra("android.intent.extra.TEXT", summary);
  return intent;
 }
 
 /**
  * With the menu item present, the indeterminate progress layout replaces its icon and the pending
  * flag is cleared.
  */
 private void showRefreshProgress()
 {
  if (refreshMenuItem != null)
  {
   refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
   refreshInProgress = false;
  }
  else
  {
   // the menu is not created yet; onCreateOptionsMenu shows the progress later
   refreshInProgress = true;
  }
 }
 
 /**
  * Sets the bar to 0 and the current time to 0:00; the total time is left as it is.
  */
 void resetSeekBar()
 {
  if (seekBar == null) {
   seekBar = ((SeekBar)findViewById(R.id.seekbar));
  }
  if (seekBar != null) {
   seekBar.setProgress(0);
  }
  setCurrentTime("0:00");
 }
 
 /**
  * A null action view brings back the normal refresh icon. Clearing the flag stops
  * onCreateOptionsMenu from showing progress later.
  */
 final void hideRefreshProgress()
 {
  if (refreshMenuItem != null) {
   refreshMenuItem.setActionView(null);
  }
  refreshInProgress = false;
 }
 
 /**
  * Syncs the bar and the time labels with the service, but only while the service plays this
  * activity's playlist; otherwise the bar is disabled.
  */
 final void updateSeekBar()
 {
  seekBar = ((SeekBar)findViewById(R.id.seekbar));
  if (seekBar != null) {
   if ((audioService != null) && (isPlaylistPlaying()))
   {
    seekBar.setEnabled(true);
    if (audioService.hasCurrentTrack())
    {
     seekBar.setMax(audioService.getDuration());
     // The title is pulled from the service only when no title view is cached. playTrack and
     // onStop arrange this by clearing it.
     if (trackTitleView == null) {
      setTrackTitle(audioService.getNowPlayingText());
     }
     int position = audioService.getPosition();
     // A value of -1 from getPosition or getDuration means unknown, and shows as 0:00.
     if (position != -1)
     {
      seekBar.setProgress(position);
      setCurrentTime(TimeFormatter.format(position));
     }
     else
     {
      seekBar.setProgress(0);
      setCurrentTime("0:00");
     }
     int duration = audioService.getDuration();
     if (duration != -1) {
      setTotalTime(TimeFormatter.format(duration));
     } else {
      setTotalTime("0:00");
     }
     // While playing, progressUpdater is posted to run one second later; when the track is not
     // playing, nothing is posted.
     if (audioService.isPlaying()) {
      seekBar.postDelayed(progressUpdater, 1000L);
     }
    }
    else
    {
     seekBar.setProgress(0);
    }
    // A new listener is set on every call.
    seekBar.setOnSeekBarChangeListener(new SeekBarListener25(this));
    updatePlayPauseButtons(audioService.isPlaying());
   }
   else
   {
    seekBar.setEnabled(false);
   }
  }
 }
 
 /**
  * Parks the playlist in the manager's static holder before sending the SAVE intent, because the
  * intent carries only the file name.
  */
 final void savePlaylist()
 {
  Intent intent = new Intent("com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.action.SAVE", null, this, Audio77087_PlaylistManager.class);
  intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", "Audio77087_playlist.json");
  Audio77087_PlaylistManager.setCurrentPlaylist(playlist);
  startService(intent);
 }
 
 /**
  * Blinks the time while playback is paused.
  */
 void stopIndicatorFader()
 {
  if (indicatorFader != null) {
   indicatorFader.start();
  }
 }
 
 /**
  * Starts a pass that matches the tracks' cache entries to connectivity and playback, once
  * either service connects or the cache service goes away. A pass still running is cancelled.
  */
 void resetCacheState()
 {
  if (loadTask != null) {
   loadTask.cancel(true);
  }
  loadTask = new CacheStatusTask2();
  loadTask.activity = this;
  loadTask.execute();
 }
 
 /**
  * Forgets the track information of the last dialog before new information is filled in.
  */
 static void resetInfoState(Audio77087 activity)
 {
  activity.trackInfoTitle = null;
  activity.trackInfoArtist = null;
  activity.trackInfoAlbum = null;
  activity.trackInfoYear = null;
  activity.trackInfoShoutcast = null;
  activity.trackInfoDescription = null;
 }
 
 /**
  * The track information fetch is over: drops its task and item.
  */
 static void updateInfoDisplay(Audio77087 activity)
 {
  activity.trackInfoTask = null;
  activity.trackInfoItem = null;
 }
 
 /**
  * A new track information dialog opens scrolled to the top.
  */
 static void populateInfoFields(Audio77087 activity)
 {
  activity.trackInfoScrollY = 0;
 }

 
 /**
  * Refreshes both icons from the stored modes, not from either playlist.
  */
 void updateModeIndicators()
 {
  updateShuffleIndicator(getShuffleMode());
  updateRepeatIndicator(getRepeatMode());
 }
 
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data)
 {
  super.onActivityResult(requestCode, resultCode, data);
 }
 
 /**
  * LifecycleHelper runs before the default handling finishes the activity.
  */
 @Override
 public void onBackPressed()
 {
  LifecycleHelper.onBackPressed(this);
  super.onBackPressed();
 }
 
 /**
  * Routes taps on the control buttons and the two mode indicators; any other id does nothing.
  */
 @Override
 public void onClick(View v)
 {
  if (v != null)
  {
   int id = v.getId();
   if (id == R.id.play)
   {
    if (audioService != null)
    {
     // Play first hands the activity's playlist to the service. It then sends play with the
     // current index, or 0 without a playlist, and player type 0.
     audioService.setPlaylist(playlist);
     audioService.refresh();
     String action = audioService.getPlayAction();
     Intent intent = new Intent(action, null, this, audioService.getClass());
     intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
     intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
     startService(intent);
    }
   }
   else if (id == R.id.pause)
   {
    if (audioService != null)
    {
     String action = audioService.getPauseAction();
     Intent intent = new Intent(action, null, this, audioService.getClass());
     startService(intent);
    }
   }
   else if (id == R.id.stop)
   {
    if (audioService != null)
    {
     String action = audioService.getStopAction();
     Intent intent = new Intent(action, null, this, audioService.getClass());
     startService(intent);
    }
   }
   else
   {
    String action;
    Intent intent;
    if (id == R.id.prev)
    {
     // When the service is on this playlist, it skips tracks itself. Otherwise only the activity's
     // cursor moves and the list is redrawn, with no playback started.
     if (isPlaylistPlaying())
     {
      action = audioService.getPreviousAction();
      intent = new Intent(action, null, this, audioService.getClass());
      startService(intent);
     }
     else if (playlist != null)
     {
      playlist.moveToPrevious();
      BaseAdapter adapter = (BaseAdapter)getListAdapter();
      if (adapter != null) {
       adapter.notifyDataSetChanged();
      }
     }
     else
     {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
     }
    }
    else if (id == R.id.next)
    {
     if (isPlaylistPlaying())
     {
      action = audioService.getNextAction();
      intent = new Intent(action, null, this, audioService.getClass());
      startService(intent);
     }
     else if (playlist != null)
     {
      playlist.moveToNext(AdvanceReason.MANUAL);
      BaseAdapter adapter = (BaseAdapter)getListAdapter();
      if (adapter != null) {
       adapter.notifyDataSetChanged();
      }
     }
     else
     {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
     }
    }
    else if (id == R.id.indicator_shuffle_box)
    {
     // Any order other than SEQUENTIAL counts as on, so a tap switches it back to SEQUENTIAL.
     PlayOrder mode = getShuffleMode();
     if (mode == PlayOrder.SEQUENTIAL) {
      setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
     } else {
      setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
     }
    }
    else if (id == R.id.indicator_repeat_box)
    {
     RepeatMode mode = getRepeatMode();
     // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own toast.
     switch (mode)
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
 }
 
 /**
  * The item id is the list position set in onCreateContextMenu; listOffset is added back to get
  * the playlist index, and the group id picks the action. Group 2 maps to TYPE_NOTIFICATION and group 3 to
  * TYPE_ALARM, so group numbers and ringtone types differ.
  */
 @Override
 public boolean onContextItemSelected(android.view.MenuItem item)
 {
  boolean retValue = true;
  int index = item.getItemId();
  if (index != -1)
  {
   index += listOffset;
   int groupId = item.getGroupId();
   switch (groupId)
   {
   // Groups 11 and 12 download a downloadable, non-live item, with AUTOPLAY true and false
   // respectively. A bound cache service is called directly; otherwise a DOWNLOAD intent starts
   // the cache service.
   case 11: 
    if (playlist != null)
    {
     AudioItem audioItem = playlist.getItem(index);
     if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.getTrackType().isLiveStream()))
     {
      if (audioCacheService != null)
      {
       audioCacheService.download(audioItem.getUri(), false, true);
      }
      else
      {
       Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
       intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
       intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", true);
       startService(intent);
      }
     }
    }
    break;
   case 12: 
    if (playlist != null)
    {
     AudioItem audioItem = playlist.getItem(index);
     if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.getTrackType().isLiveStream()))
     {
      if (audioCacheService != null)
      {
       audioCacheService.download(audioItem.getUri(), false, false);
      }
      else
      {
       Intent intent = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
       intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
       intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
       startService(intent);
      }
     }
    }
    break;
   case 13: 
    // Cancelling needs the bound cache service; without it, nothing happens.
    if ((playlist != null) && (audioCacheService != null))
    {
     AudioItem audioItem = playlist.getItem(index);
     if (audioItem != null) {
      audioCacheService.cancelDownload(audioItem.getUri());
     }
    }
    break;
   // Groups 14 and 15 both play the chosen row.
   case 14: 
    playTrack(index);
    break;
   case 15: 
    playTrack(index);
    break;
   // Pause (16) and stop (17) act only when the service holds this playlist and the chosen row is
   // its current track.
   case 16: 
    if ((audioService != null) && (playlist != null))
    {
     if ((playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index)))
     {
      audioService.refresh();
      audioService.setAutoAdvance(false);
      String action = audioService.getPauseAction();
      Intent intent = new Intent(action, null, this, audioService.getClass());
      startService(intent);
     }
    }
    break;
   case 17: 
    if ((audioService != null) && (playlist != null))
    {
     if ((playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index)))
     {
      audioService.refresh();
      audioService.setAutoAdvance(false);
      String action = audioService.getStopAction();
      Intent intent = new Intent(action, null, this, audioService.getClass());
      startService(intent);
     }
    }
    break;
   // Group 18 rewinds. For the current track, it seeks to 0 and resets the stored cache progress.
   // For any other row, it only resets the stored progress, which needs the cache service. The
   // list is redrawn only when something changed.
   case 18: 
    if ((audioService != null) && (playlist != null))
    {
     boolean updateViews = false;
     if ((playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index)))
     {
      audioService.refresh();
      audioService.setAutoAdvance(false);
      audioService.seekTo(0);
      if (audioCacheService != null) {
       audioCacheService.setProgress(playlist.getUri(index), 0);
      }
      updateViews = true;
     }
     else if (audioCacheService != null)
     {
      audioCacheService.setProgress(playlist.getUri(index), 0);
      updateViews = true;
     }
     if (updateViews)
     {
      BaseAdapter adapter = (BaseAdapter)getListAdapter();
      if (adapter != null) {
       adapter.notifyDataSetChanged();
      }
     }
    }
    break;
   // Group 19 deletes the cached file, either directly or through a DELETE intent when the cache
   // service is not bound.
   case 19: 
    if (playlist != null)
    {
     AudioItem audioItem = playlist.getItem(index);
     if (audioItem != null) {
      if (audioCacheService != null)
      {
       String filename = audioItem.getUri();
       audioCacheService.deleteCachedFile(filename);
      }
      else
      {
       String action = "com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE";
       Intent intent = new Intent(action, null, getApplicationContext(), AudioCacheService.class);
       intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", audioItem.getUri());
       startService(intent);
      }
     }
    }
    break;
   case 6: 
    if (playlist != null)
    {
     AudioItem audioItem = playlist.getItem(index);
     if (audioItem != null)
     {
      audioItem.getTrackType().isLiveStream();
      // The item is remembered and progress dialog 3 opens; onPrepareDialog for id 3 starts the
      // fetch.
      trackInfoItem = audioItem;
      showDialog(3);
     }
    }
    break;
   // Groups 1, 3 and 2 set the row as ringtone, alarm and notification sound, each only while its
   // flag is on.
   case 1: 
    if (ringtoneEnabled) {
     setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
    }
    break;
   case 3: 
    if (alarmEnabled) {
     setTrackAs(index, RingtoneManager.TYPE_ALARM);
    }
    break;
   case 2: 
    if (notificationEnabled) {
     setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
    }
    break;
   // Share uses the chosen row's text, falling back to the activity title as createShareIntent
   // does. No intent is started after an error toast.
   case 4: 
    if (shareEnabled)
    {
     Intent intent = null;
     if (playlist != null)
     {
      AudioItem audioItem = playlist.getItem(index);
      if (audioItem != null)
      {
       String summary = buildNowPlayingText(audioItem);
       if (summary.length() == 0) {
        summary = getString(R.string.listening_to, new Object[] { ThemeHelper.getActivityTitle(this, themeId) });
       }
       intent = new Intent("android.intent.action.SEND");
       intent.setType("text/plain");
       intent.putExtra("android.intent.extra.TEXT", summary);
      }
      else
      {
       Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
     }
     else
     {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
     }
     if (intent != null) {
      startActivity(intent);
     }
    }
    break;
   default: 
    retValue = super.onContextItemSelected(item);
    break;
   }
  }
  else
  {
   retValue = super.onContextItemSelected(item);
  }
  return retValue;
 }
 
 /**
  * Builds the controls and restores saved dialog and refresh state, then gets the playlist. It is
  * loaded through the manager when expandable, built from the resource arrays otherwise, and left
  * alone when the manager is already loading or expanding.
  */
 @Override
 public void onCreate(Bundle savedInstanceState)
 {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.audio_list);
  ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
  if (stub != null)
  {
   stub.setLayoutResource(R.layout.music_controls);
   // View.NO_ID lets the inflated root keep the id from its own layout.
   stub.setInflatedId(View.NO_ID);
   // If inflation yields no view, the stub is hidden.
   View root = stub.inflate();
   if (root == null) {
    stub.setVisibility(View.GONE);
   } else {
    TextView privateTrackTitleView = (TextView)root.findViewById(R.id.track_title);
    if (privateTrackTitleView != null) {
     // A color that ColorParser rejects is ignored, and the layout's color stays.
     try
     {
      privateTrackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
     }
     catch (IllegalArgumentException e) {}
    }
   }
  }
  // Every listener is this activity; onClick tells the views apart by id.
  if (playButton == null) {
   playButton = ((ImageButton)findViewById(R.id.play));
  }
  if (playButton != null) {
   playButton.setOnClickListener(this);
  }
  if (pauseButton == null) {
   pauseButton = ((ImageButton)findViewById(R.id.pause));
  }
  if (pauseButton != null) {
   pauseButton.setOnClickListener(this);
  }
  ImageButton button = (ImageButton)findViewById(R.id.prev);
  if (button != null) {
   button.setOnClickListener(this);
  }
  button = (ImageButton)findViewById(R.id.next);
  if (button != null) {
   button.setOnClickListener(this);
  }
  View privateShuffleView = findViewById(R.id.indicator_shuffle_box);
  if (privateShuffleView != null) {
   privateShuffleView.setOnClickListener(this);
  }
  View privateRepeatView = findViewById(R.id.indicator_repeat_box);
  if (privateRepeatView != null) {
   privateRepeatView.setOnClickListener(this);
  }
  // themeId is resolved only once per instance.
  if (themeId == -1) {
   themeId = ThemeHelper.getThemeId(this);
  }
  ActionBar actionBar = getSupportActionBar();
  if (actionBar != null)
  {
   ThemeHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
   ThemeHelper.applyTheme(this, actionBar, themeId);
  }
  ListView lv = getListView();
  registerForContextMenu(lv);
  View privateFrostingView = findViewById(R.id.background_frosting);
  if (privateFrostingView != null) {
   int color = 2134061875;
   privateFrostingView.setBackgroundColor(color);
  }
  boolean showTrackInfo = false;
  if (savedInstanceState != null)
  {
   // Either a fetch in progress (GettingTrackInfo) or an open info dialog means track info has to
   // show again after recreation.
   showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
   trackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
   if (trackInfoItem != null) {
    showTrackInfo = true;
   } else {
    showTrackInfo = showingTrackInfo;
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
   refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
   needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
   playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
  }
  pendingSync = false;
  // onCreate starts playlist work only when the manager is idle, so a recreation during a load
  // does not start a second one.
  if (!Audio77087_PlaylistManager.isLoadingOrExpanding(this))
  {
   playlistExpandable = Playlist.isExpandable(this, R.array.Audio77087_track_types, R.array.Audio77087_track_files);
   if (playlistExpandable)
   {
    needRefreshAction = true;
    // 86400000 ms is one day; with track info pending, the age limit is 0 instead.
    long maxAge = 86400000L;
    if ((showingTrackInfo) || (showTrackInfo)) {
     maxAge = 0L;
    }
    loadPlaylist(maxAge);
   }
   else
   {
    PlaylistExpander expander = new PlaylistExpander(this);
    // A plain playlist is built synchronously from the four track arrays and shown at once.
    playlist = expander.setFolder("Audio77087/playlist_510450_442089_77087").setTracks(this, R.array.Audio77087_track_files, R.array.Audio77087_track_titles, R.array.Audio77087_track_descriptions, R.array.Audio77087_track_types).setBackgroundDefaults(BackgroundDefaults.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setClassName(getClass().getName()).build();
    refreshListAdapter(lv);
   }
  }
  else
  {
   // With no saved state, the expandability flags are computed here; otherwise the restored values
   // stand.
   if (savedInstanceState == null)
   {
    playlistExpandable = Playlist.isExpandable(this, R.array.Audio77087_track_types, R.array.Audio77087_track_files);
    needRefreshAction = playlistExpandable;
   }
   // An expansion already under way gets its spinner back.
   if (Audio77087_PlaylistManager.isExpanding(this)) {
    showRefreshProgress();
   }
  }
  // With STREAM_MUSIC the volume keys adjust media volume.
  setVolumeControlStream(AudioManager.STREAM_MUSIC);
  LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
  ServiceHelper.initialize(this);
  // The current rotation is stored in lastRotation.
  Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
  if (display != null) {
   lastRotation = display.getRotation();
  }
 }
 
 /**
  * Each entry carries the list position as its item id and an action number as its group id;
  * onContextItemSelected adds listOffset back. Nothing is added for an index outside the playlist.
  */
 @Override
 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
 {
  super.onCreateContextMenu(menu, v, menuInfo);
  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
  int index = info.position + listOffset;
  if ((playlist != null) && (playlist.isValidIndex(index)))
  {
   AudioItem item = playlist.getItem(index);
   if (item != null)
   {
    menu.setHeaderTitle(item.getTitle());
    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
   }
   else
   {
    menu.setHeaderTitle(R.string.audio_context_menu_title);
   }
   // The ringtone entry needs a phone device as well as the flag.
   if ((ringtoneEnabled) && (isPhoneDevice())) {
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
  * Dialog 0 is the about box, 2 shows the track details and 3 is the progress shown while they are
  * fetched. Other ids go to the superclass.
  */
 @Override
 protected Dialog onCreateDialog(int id)
 {
  Dialog dialog = null;
  switch (id)
  {
  case 0: 
   dialog = AboutDialogFactory.createAboutDialog(this);
   break;
  case 2: 
   LayoutInflater inflater = LayoutInflater.from(this);
   // The inflated view is kept in trackInfoView because onPrepareDialog fills it each time and
   // onSaveInstanceState reads its scroll position.
   trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
   AlertDialog.Builder builder = new AlertDialog.Builder(this);
   builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickDialogListener(this)).setOnCancelListener(new CancelDialogListener3(this));
   
   dialog = builder.create();
   break;
  case 3: 
   ProgressDialog progressDialog = new ProgressDialog(this);
   progressDialog.setMessage(getString(R.string.getting_track_info));
   progressDialog.setIndeterminate(true);
   progressDialog.setOnCancelListener(new CancelLoadingListener2(this));
   dialog = progressDialog;
   break;
  default: 
   dialog = super.onCreateDialog(id);
   break;
  }
  return dialog;
 }
 
 /**
  * Inflates the audio menu and then the default menu. The share intent is built here, so it
  * reflects the track at the time the menu is created.
  */
 @Override
 public boolean onCreateOptionsMenu(Menu menu)
 {
  MenuInflater inflater = getSupportMenuInflater();
  inflater.inflate(R.menu.audio_list_options_menu, menu);
  if (shareMenuEnabled)
  {
   MenuItem item = menu.findItem(R.id.share);
   if (item != null)
   {
    ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
    if (provider != null)
    {
     String shareHistoryFileName = "share_history.xml";
     provider.setShareHistoryFileName(shareHistoryFileName);
     provider.setShareIntent(createShareIntent());
    }
   }
  }
  else
  {
   menu.removeItem(R.id.share);
  }
  inflater.inflate(R.menu.default_options_menu, menu);
  // The refresh item is kept only when needed. Any progress indicator owed from earlier is shown
  // now that the item exists.
  if (needRefreshAction)
  {
   refreshMenuItem = menu.findItem(R.id.refresh);
   if (refreshInProgress) {
    showRefreshProgress();
   }
  }
  else
  {
   refreshMenuItem = null;
   menu.removeItem(R.id.refresh);
  }
  return super.onCreateOptionsMenu(menu);
 }
 
 /**
  * After the superclass teardown, it cancels the info fetch, stops the blink timer and drops the
  * service reference.
  */
 @Override
 protected void onDestroy()
 {
  LifecycleHelper.onDestroy(this);
  super.onDestroy();
  if (trackInfoTask != null)
  {
   trackInfoTask.cancel(true);
   trackInfoTask = null;
  }
  trackInfoItem = null;
  indicatorFader.stop();
  audioService = null;
  if (frostingView != null)
  {
   frostingView.setImageDrawable(null);
   frostingView.setBackgroundDrawable(null);
   frostingView = null;
  }
 }
 
 /**
  * A click plays the matching playlist index; a negative index is ignored.
  */
 @Override
 protected void onListItemClick(ListView l, View v, int position, long id)
 {
  int index = position + listOffset;
  if (index >= 0) {
   playTrack(index);
  }
  super.onListItemClick(l, v, position, id);
 }
 
 /**
  * Setting handled to true keeps ThemeHelper and the superclass from seeing the item.
  */
 @Override
 public boolean onOptionsItemSelected(MenuItem menuItem)
 {
  boolean handled = false;
  switch (menuItem.getItemId())
  {
  case R.id.stop: 
   if (audioService != null)
   {
    String action = audioService.getStopAction();
    Intent intent = new Intent(action, null, this, audioService.getClass());
    startService(intent);
   }
   handled = true;
   break;
  // Refresh saves the scroll position first, so the rebuilt list can return to it.
  case R.id.refresh: 
   savePosition();
   expandPlaylist();
   handled = true;
   break;
  case R.id.share: 
   Intent intent = createShareIntent();
   startActivity(intent);
   handled = true;
   break;
  case R.id.shuffle_mode_on: 
   setShuffleMode(PlayOrder.SHUFFLE, null);
   break;
  case R.id.shuffle_mode_off: 
   setShuffleMode(PlayOrder.SEQUENTIAL, null);
   break;
  // Repeat choices apply only when there is a playlist.
  case R.id.repeat_mode_off: 
   if (playlist != null)
   {
    setRepeatMode(RepeatMode.OFF, null);
    handled = true;
   }
   break;
  case R.id.repeat_mode_single: 
   if (playlist != null)
   {
    setRepeatMode(RepeatMode.ONE_TRACK, null);
    handled = true;
   }
   break;
  case R.id.repeat_mode_all: 
   if (playlist != null)
   {
    setRepeatMode(RepeatMode.ALL_TRACKS, null);
    handled = true;
   }
   break;
  case R.id.goto_current_track: 
   if (playlist != null)
   {
    AudioService service = audioService;
    // Jumps to the current row only when the service has a track from this playlist and the index
    // is valid. The break inside the if leaves the switch and skips the no_current_track toast.
    if (service != null && service.hasCurrentTrack() && playlist.matches(service.getPlaylist())
      && playlist.isValidIndex(playlist.getCurrentIndex()))
    {
     getListView().setSelection(playlist.getCurrentIndex() - listOffset);
     handled = true;
     break;
    }
   }
   Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
   handled = true;
   break;
  default: 
   break;
  }
  return (handled) || (ThemeHelper.onOptionsItemSelected(this, menuItem)) || (super.onOptionsItemSelected(menuItem));
 }
 
 /**
  * Saves the list position on every pause and clears retainingConfig.
  */
 @Override
 protected void onPause()
 {
  LifecycleHelper.onPause(this);
  super.onPause();
  savePosition();
  retainingConfig = false;
 }
 
 /**
  * Dialog 2 is filled from the trackInfo fields, and dialog 3 starts the fetch that fills them.
  */
 @Override
 protected void onPrepareDialog(int id, Dialog dialog)
 {
  super.onPrepareDialog(id, dialog);
  AudioItem audioItem;
  if (id == 2)
  {
   // Each field shows its heading, separator line and text when non-empty, and hides all three
   // otherwise. A missing title shows the no-title text instead.
   if ((showingTrackInfo) && (trackInfoView != null))
   {
    TextView privateTrackInfoTitle = (TextView)trackInfoView.findViewById(R.id.title_text);
    if (privateTrackInfoTitle != null) {
     if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
      privateTrackInfoTitle.setText(trackInfoTitle);
     } else {
      privateTrackInfoTitle.setText(getString(R.string.track_has_no_title));
     }
    }
    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
    TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
    {
     if (artistHeadingView != null) {
      artistHeadingView.setVisibility(View.VISIBLE);
     }
     if (artistLineView != null) {
      artistLineView.setVisibility(View.VISIBLE);
     }
     if (artistView != null)
     {
      artistView.setText(trackInfoArtist);
      artistView.setVisibility(View.VISIBLE);
     }
    }
    else
    {
     if (artistHeadingView != null) {
      artistHeadingView.setVisibility(View.GONE);
     }
     if (artistLineView != null) {
      artistLineView.setVisibility(View.GONE);
     }
     if (artistView != null) {
      artistView.setVisibility(View.GONE);
     }
    }
    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
    View albumLineView = trackInfoView.findViewById(R.id.album_line);
    TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
    {
     if (albumHeadingView != null) {
      albumHeadingView.setVisibility(View.VISIBLE);
     }
     if (albumLineView != null) {
      albumLineView.setVisibility(View.VISIBLE);
     }
     if (albumView != null)
     {
      albumView.setText(trackInfoAlbum);
      albumView.setVisibility(View.VISIBLE);
     }
    }
    else
    {
     if (albumHeadingView != null) {
      albumHeadingView.setVisibility(View.GONE);
     }
     if (albumLineView != null) {
      albumLineView.setVisibility(View.GONE);
     }
     if (albumView != null) {
      albumView.setVisibility(View.GONE);
     }
    }
    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
    View yearLineView = trackInfoView.findViewById(R.id.year_line);
    TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
    if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
    {
     if (yearHeadingView != null) {
      yearHeadingView.setVisibility(View.VISIBLE);
     }
     if (yearLineView != null) {
      yearLineView.setVisibility(View.VISIBLE);
     }
     if (yearView != null)
     {
      yearView.setText(trackInfoYear);
      yearView.setVisibility(View.VISIBLE);
     }
    }
    else
    {
     if (yearHeadingView != null) {
      yearHeadingView.setVisibility(View.GONE);
     }
     if (yearLineView != null) {
      yearLineView.setVisibility(View.GONE);
     }
     if (yearView != null) {
      yearView.setVisibility(View.GONE);
     }
    }
    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
    TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
    {
     if (shoutcastHeadingView != null) {
      shoutcastHeadingView.setVisibility(View.VISIBLE);
     }
     if (shoutcastLineView != null) {
      shoutcastLineView.setVisibility(View.VISIBLE);
     }
     if (shoutcastView != null)
     {
      shoutcastView.setText(trackInfoShoutcast);
      shoutcastView.setVisibility(View.VISIBLE);
     }
    }
    else
    {
     if (shoutcastHeadingView != null) {
      shoutcastHeadingView.setVisibility(View.GONE);
     }
     if (shoutcastLineView != null) {
      shoutcastLineView.setVisibility(View.GONE);
     }
     if (shoutcastView != null) {
      shoutcastView.setVisibility(View.GONE);
     }
    }
    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
    TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
    {
     if (descriptionHeadingView != null) {
      descriptionHeadingView.setVisibility(View.VISIBLE);
     }
     if (descriptionLineView != null) {
      descriptionLineView.setVisibility(View.VISIBLE);
     }
     if (descriptionView != null)
     {
      descriptionView.setText(trackInfoDescription);
      descriptionView.setVisibility(View.VISIBLE);
      ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
       // The scroll is posted, so it runs after this callback returns.
       scrollView.post(new ScrollToPositionTask7(this, scrollView));
      }
     }
    }
    else
    {
     if (descriptionHeadingView != null) {
      descriptionHeadingView.setVisibility(View.GONE);
     }
     if (descriptionLineView != null) {
      descriptionLineView.setVisibility(View.GONE);
     }
     if (descriptionView != null) {
      descriptionView.setVisibility(View.GONE);
     }
    }
   }
  }
  else if (id == 3)
  {
   // The fetch depends on the item. A live stream goes to StreamInfoTask by URI, an asset to
   // MetadataLoadTask by file descriptor, and anything else to RemoteInfoTask by URI. Each task is
   // stored in trackInfoTask so onDestroy can cancel it.
   audioItem = trackInfoItem;
   if (audioItem != null)
   {
    if (audioItem.getTrackType().isLiveStream())
    {
     trackInfoItem = audioItem;
     StreamMetadataCallback8 listener = new StreamMetadataCallback8(this, audioItem);
     StreamInfoTask task = new StreamInfoTask(listener);
     trackInfoTask = task;
     String uri = audioItem.getUri();
     task.execute(new String[] { uri });
    }
    else
    {
     trackInfoItem = audioItem;
     TrackInfoCallback27 listener = new TrackInfoCallback27(this, audioItem);
     boolean isLocal = audioItem.isAsset();
     if (isLocal)
     {
      MetadataLoadTask task = new MetadataLoadTask(listener);
      trackInfoTask = task;
      try
      {
       String uri = audioItem.getUri();
       // The asset path is the folder, a slash and the URI; for example, folder F and URI a.mp3
       // give F/a.mp3. An empty or null folder gives the URI alone.
       String folder = playlist != null ? playlist.getFolder() : "Audio77087/playlist_510450_442089_77087";
       String filename;
       if ((folder != null) && (!"".equals(folder))) {
        filename = folder + "/" + uri;
       } else {
        filename = uri;
       }
       AssetFileDescriptor afd = getAssets().openFd(filename);
       task.execute(new AssetFileDescriptor[] { afd });
      }
      catch (IOException e)
      {
       // If the asset cannot be opened, the fetch state is cleared and ShowTrackInfoRunnable13 is
       // posted for the item.
       e.printStackTrace();
       trackInfoTask = null;
       trackInfoItem = null;
       if (handler != null) {
        handler.post(new ShowTrackInfoRunnable13(this, audioItem));
       }
      }
     }
     else
     {
      RemoteInfoTask task = new RemoteInfoTask(listener);
      trackInfoTask = task;
      String uri = audioItem.getUri();
      task.execute(new String[] { uri });
     }
    }
   }
   else if (handler != null)
   {
    // With no item to fetch, TrackInfoErrorRunnable18 is posted instead.
    handler.post(new TrackInfoErrorRunnable18(this));
   }
  }
 }
 
 /**
  * Each time the menu is shown, the submenu entries that match the stored shuffle and repeat modes
  * are checked.
  */
 @Override
 public boolean onPrepareOptionsMenu(Menu menu)
 {
  MenuItem item = menu.findItem(R.id.shuffle_mode);
  if (item != null)
  {
   SubMenu subMenu = item.getSubMenu();
   if (subMenu != null)
   {
    PlayOrder mode = getShuffleMode();
    int id;
    if (mode == PlayOrder.SEQUENTIAL) {
     id = R.id.shuffle_mode_off;
    } else {
     id = R.id.shuffle_mode_on;
    }
    MenuItem subItem = subMenu.findItem(id);
    if (subItem != null) {
     subItem.setChecked(true);
    }
   }
  }
  item = menu.findItem(R.id.repeat_mode);
  if (item != null)
  {
   SubMenu subMenu = item.getSubMenu();
   if (subMenu != null)
   {
    RepeatMode repeatMode = getRepeatMode();
    int id;
    switch (repeatMode)
    {
    case OFF: 
     id = R.id.repeat_mode_off;
     break;
    case ONE_TRACK: 
     id = R.id.repeat_mode_single;
     break;
    case ALL_TRACKS: 
     id = R.id.repeat_mode_all;
     break;
    default: 
     id = R.id.repeat_mode_off;
     break;
    }
    MenuItem subItem = subMenu.findItem(id);
    if (subItem != null) {
     subItem.setChecked(true);
    }
   }
  }
  return super.onPrepareOptionsMenu(menu);
 }
 
 /**
  * For an expandable playlist, the manager's last status picks the work. EXPANDED expands again,
  * SAVED reloads the file if it is under a day old, and any other status does nothing.
  */
 @Override
 protected void onRestart()
 {
  super.onRestart();
  if (playlistExpandable)
  {
   LifecycleHelper.onRestart();
   PlaylistStatus status = Audio77087_PlaylistManager.readStatus(this);
   if (status == PlaylistStatus.EXPANDED)
   {
    expandPlaylist();
   }
   else if (status == PlaylistStatus.SAVED)
   {
    long maxAge = 86400000L;
    loadPlaylist(maxAge);
   }
  }
 }
 
 /**
  * The list state is kept in listState and applied in onResume.
  */
 @Override
 protected void onRestoreInstanceState(Bundle savedInstanceState)
 {
  super.onRestoreInstanceState(savedInstanceState);
  listState = savedInstanceState.getParcelable("listState");
 }
 
 @Override
 protected void onResume()
 {
  super.onResume();
  if (listState != null)
  {
   getListView().onRestoreInstanceState(listState);
   listState = null;
  }
  LifecycleHelper.onResume(this);
 }
 
 /**
  * Marks that the activity is being kept for a configuration change; the superclass result is
  * passed through unchanged.
  */
 @Override
 public Object onRetainNonConfigurationInstance()
 {
  retainingConfig = true;
  return super.onRetainNonConfigurationInstance();
 }
 
 /**
  * The keys written here are the ones onCreate and onRestoreInstanceState read back.
  */
 @Override
 public void onSaveInstanceState(Bundle outState)
 {
  super.onSaveInstanceState(outState);
  listState = getListView().onSaveInstanceState();
  outState.putParcelable("listState", listState);
  if (trackInfoItem != null) {
   outState.putParcelable("GettingTrackInfo", trackInfoItem);
  }
  outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
  // The dialog's scroll position is read only while the dialog shows. Otherwise no
  // TrackInfoScrollY is written, and onCreate falls back to 0.
  if ((showingTrackInfo) && (trackInfoView != null))
  {
   View scrollView = trackInfoView.findViewById(R.id.scrollview);
   if (scrollView != null)
   {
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
  outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
  outState.putBoolean("NeedRefreshAction", needRefreshAction);
  outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
  outState.putString("StatusText", statusText);
 }
 
 /**
  * Binds AudioService with the START action unless a bind is done or pending, binds the cache
  * service and registers the three receivers.
  */
 @Override
 protected void onStart()
 {
  super.onStart();
  LifecycleHelper.onStart(this);
  ThemeHelper.setActionBarTheme(getSupportActionBar(), themeId);
  playerType = PodcastPreferences.getPlayerType(this);
  if ((!serviceBound) && (!bindRequested))
  {
   bindRequested = true;
   Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.START", null, this, AudioService.class);
   intent.putExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
   bindService(intent, audioConnection, BIND_AUTO_CREATE);
  }
  if (!infoLoading)
  {
   // The return value of bindService is kept, so onStop unbinds only a bind that went through.
   infoLoading = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
  }
  // Receivers are registered only while null, and onStop unregisters and nulls them, so each start
  // and stop pair registers each receiver once.
  if (audioServiceReceiver == null)
  {
   String action = "com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED";
   IntentFilter intentFilter = new IntentFilter(action);
   action = "com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED";
   intentFilter.addAction(action);
   action = "com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED";
   intentFilter.addAction(action);
   action = "com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED";
   intentFilter.addAction(action);
   
   action = "com.lanrera.fullmp3.tatadev.broadcast.ERROR";
   intentFilter.addAction(action);
   intentFilter.addCategory("android.intent.category.DEFAULT");
   audioServiceReceiver = new Audio77087AudioServiceReceiver(this);
   if (audioServiceReceiver != null) {
    registerReceiver(audioServiceReceiver, intentFilter);
   }
  }
  
  if (ringtoneReceiver == null)
  {
   String action = "com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET";
   IntentFilter intentFilter = new IntentFilter(action);
   action = "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR";
   intentFilter.addAction(action);
   intentFilter.addCategory("android.intent.category.DEFAULT");
   ringtoneReceiver = new Audio77087SetRingtoneReceiver(this);
   if (ringtoneReceiver != null) {
    registerReceiver(ringtoneReceiver, intentFilter);
   }
  }
  if (playlistManagerReceiver == null)
  {
   String action = "com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.broadcast.PLAYLIST_LOADED";
   IntentFilter intentFilter = new IntentFilter(action);
   action = "com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   intentFilter.addAction(action);
   
   action = "com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.broadcast.PLAYLIST_SAVED";
   intentFilter.addAction(action);
   
   action = "com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   intentFilter.addAction(action);
   
   action = "com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.broadcast.ERROR";
   intentFilter.addAction(action);
   intentFilter.addCategory("android.intent.category.DEFAULT");
   playlistManagerReceiver = new Audio77087PlaylistManagerReceiver(this);
   if (playlistManagerReceiver != null) {
    registerReceiver(playlistManagerReceiver, intentFilter);
   }
  }
  // Finally syncs the seek bar, which stays disabled until the service holds this playlist.
  updateSeekBar();
 }
 
 /**
  * Saves an expandable playlist unless the manager is already saving or expanding, then undoes
  * everything onStart set up.
  */
 @Override
 protected void onStop()
 {
  super.onStop();
  if ((playlistExpandable) && (!Audio77087_PlaylistManager.isSavingOrExpanding(this))) {
   savePlaylist();
  }
  if (loadTask != null)
  {
   loadTask.cancel(true);
   loadTask = null;
  }
  // Unbinds when the service is bound or a bind was only requested, so a bind still in flight is
  // released too.
  if ((serviceBound) || (bindRequested))
  {
   unbindService(audioConnection);
   serviceBound = false;
   bindRequested = false;
  }
  if (infoLoading)
  {
   unbindService(cacheConnection);
   infoLoading = false;
  }
  if (audioServiceReceiver != null)
  {
   unregisterReceiver(audioServiceReceiver);
   audioServiceReceiver = null;
  }
  if (ringtoneReceiver != null)
  {
   unregisterReceiver(ringtoneReceiver);
   ringtoneReceiver = null;
  }
  if (playlistManagerReceiver != null)
  {
   unregisterReceiver(playlistManagerReceiver);
   playlistManagerReceiver = null;
  }
  // Cached views are dropped so they are looked up again after a restart. A null title view makes
  // updateSeekBar fetch the title from the service.
  trackTitleView = null;
  seekBar = null;
  hideRefreshProgress();
  LifecycleHelper.onStop(this);
 }
 
 @Override
 protected void onUserLeaveHint()
 {
  AudioService service = audioService;
 }
}
