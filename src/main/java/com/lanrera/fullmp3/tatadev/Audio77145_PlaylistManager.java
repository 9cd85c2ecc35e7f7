package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Audio77145_PlaylistManager handles requests to load, expand and save Playlists.
 * <p/>
 * It runs as an {@link IntentService} on a single background thread.
 * Results are reported with broadcasts, and the current status is kept in SharedPreferences.
 */
public class Audio77145_PlaylistManager extends IntentService {

  /**
   * The fields are volatile because onStartCommand and onDestroy run on the main thread while
   * onHandleIntent runs on the worker thread, and both sides read or write them.
   */
  private volatile PlaylistStore loader;
  private volatile PlaylistExpander expander;
  private volatile boolean cancelled;
  private volatile PlaylistStatus status;

  public Audio77145_PlaylistManager() {
    // The name is passed to IntentService, which uses it for its worker thread.
    super(Audio77145_PlaylistManager.class.getSimpleName());
    status = PlaylistStatus.UNKNOWN;
  }

  /**
   * Static, so the last loaded or expanded playlist outlives each service instance; EXPAND and
   * SAVE start from this value and report an error when it is null.
   */
  private static Playlist loadedPlaylist;

  /**
   * Get loaded Playlist
   * @return loaded Playlist
   */
  static Playlist getLoadedPlaylist() {
    return loadedPlaylist;
  }

  /**
   * Load a Playlist from a file (staleness limit optional)
   * @param filename Playlist filename
   * @param maxage Playlist staleness limit. If maxage is not positive the staleness limit checking is disabled; otherwise a Playlist older than maxage milliseconds is considered to be stale and therefore not loaded.
   * @return loaded Playlist
   */
  private Playlist loadPlaylist(final String filename, final long maxage) {
    Playlist result = null;

    loader = new PlaylistStore();
    if (loader != null) {
      try {
        // The clock is read before opening, so time spent opening the file is not counted in the
        // age.
        long now = System.currentTimeMillis();
        loader.readHeader(this, filename);
        if (!loader.isCancelled() && !loader.isFailed()) {
          long age = now - loader.timestamp;
          boolean stale;
          // A negative age, meaning a timestamp later than now, counts as stale. With maxage
          // 86400000, a file stamped 90000000 ms ago is stale and one stamped 3600000 ms ago is
          // fresh. A maxage of 0 or below accepts any age.
          if (maxage > 0) {
            stale = (age < 0 || age > maxage);
          } else {
            stale = false;
          }
          if (!stale) {
            result = loader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (loader.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException fnfe) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return result;
  }

  /**
   * Read Playlist status from SharedPreferences
   * @param context
   * @return PlaylistStatus
   */
  static PlaylistStatus readStatus(final ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    // The preference file name and the STATUS key must match those used in setStatus. valueOf
    // throws IllegalArgumentException if the stored name matches no PlaylistStatus constant.
    SharedPreferences settings = context.getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager", Context.MODE_PRIVATE);
    if (settings != null && settings.contains("STATUS")) {
      result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }

  /**
   * Set the loaded Playlist
   * @param playlist loaded Playlist
   */
  static void setLoadedPlaylist(Playlist playlist) {
    Audio77145_PlaylistManager.loadedPlaylist = playlist;
  }

  /**
   * Save a Playlist
   * @param playlist
   *   Loaded Playlist
   * @param filename
   *   Filename
   */
  private void savePlaylist(final Playlist playlist, final String filename) {
    // Null or empty input is reported as ERROR_SAVING without touching loader.
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      // SAVING is set before loader is replaced. onDestroy skips cancelling the loader while the
      // status is SAVING, so this save is left running.
      setStatus(PlaylistStatus.SAVING);
      loader = new PlaylistStore(playlist);
      if (loader != null) {
        try {
          loader.write(this, filename);
          setStatus(PlaylistStatus.SAVED);
          Intent playlistSaved = new Intent();
          playlistSaved.setAction("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.PLAYLIST_SAVED");
          playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
          playlistSaved.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
          sendBroadcast(playlistSaved);
        } catch (IOException ioe) {
          ioe.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }

  /**
   * Set Playlist status in SharedPreferences for later query
   * @param status PlaylistStatus
   */
  private void setStatus(final PlaylistStatus status) {
    // The field is set first because broadcastError and the not-loaded broadcast read it for their
    // STATUS extra. commit() writes synchronously, so readStatus in another component sees the new
    // value before any following broadcast is sent.
    this.status = status;
    SharedPreferences settings = getSharedPreferences("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager", Context.MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor edit = settings.edit();
      if (edit != null) {
        edit.putString("STATUS", status.name());
        edit.commit();
      }
    }
  }

  /**
   * Convenience method for sending broadcast ERROR message
   * @param filename
   * @param playlistId
   */
  private void broadcastError(final String filename, final String playlistId) {
    Intent error = new Intent();
    error.setAction("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.ERROR");
    error.addCategory(Intent.CATEGORY_DEFAULT);
    // This carries the current in-memory status, so callers set the status before calling here.
    error.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      error.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      error.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(error);
  }

  /**
   * Is Playlist expanding?
   * @param context
   * @return is Playlist expanding?
   */
  static boolean isExpanding(final ContextWrapper context) {
    // These checks read the last committed status, which stays in preferences after the service
    // stops.
    PlaylistStatus status = Audio77145_PlaylistManager.readStatus(context);
    return (status == PlaylistStatus.EXPANDING);
  }

  /**
   * Is Playlist loading or expanding?
   * @param context
   * @return is Playlist loading or expanding?
   */
  static boolean isLoadingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = Audio77145_PlaylistManager.readStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Is Playlist saving or expanding?
   * @param context
   * @return is Playlist saving or expanding?
   */
  static boolean isSavingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = Audio77145_PlaylistManager.readStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Create Audio77145_PlaylistManager
   */
  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * Destroy Audio77145_PlaylistManager
   * <p/>
   * Cancels unfinished background tasks before calling super.onDestroy()
   */
  @Override
  public void onDestroy() {

    // An active loader is not marked cancelled while the status is SAVING, so a save in progress
    // can finish.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
      loader.state = TaskState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Handle Intent on the worker thread.
   *
   * @param intent The Intent.
   */
  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      // Process actions: LOAD, EXPAND, SAVE and CANCEL
      if ("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
          // A value of 0 or below disables the staleness check in loadPlaylist.
          long maxAgeMillis = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000); // set default age limit to 24 hours
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // A cancel that arrives during loading discards the result, even if a playlist was read,
          // and reports CANCELLED_LOADING instead.
          if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
            if (playlist != null) {
              if (playlist != null) {
                Intent playlistLoaded = new Intent();
                playlistLoaded.setAction("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.PLAYLIST_LOADED");
                playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                setLoadedPlaylist(playlist);
                playlistLoaded.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(playlistLoaded);
              }
            } else {
              Intent playlistNotLoaded = new Intent();
              playlistNotLoaded.setAction("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
              playlistNotLoaded.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
              playlistNotLoaded.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(playlistNotLoaded);
            }
          } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
      } else if ("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist basePlaylist = loadedPlaylist;
        if (basePlaylist != null) {
          String playlistId = basePlaylist.getId();

          // Resource ids of the string arrays used for expanding
          int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
          // A null filename passes this test; savePlaylist then reports ERROR_SAVING.
          boolean saveAfter = !"".equals(filename)
                  && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

        Playlist playlist;
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, basePlaylist.getId());
          return;
        } else {
          if (basePlaylist != null) {
            // Initialize expander from basePlaylist
            Resources resources = this.getResources();
            if (resources != null) {
              String pname = basePlaylist.getId();
              expander = new PlaylistExpander(pname, basePlaylist.getName());
              // Expand playlist with the string arrays given by the extras
              if (expander != null) {
                // A missing extra gives id 0, for which getStringArray throws
                // Resources.NotFoundException.
                String[] files = resources.getStringArray(
                        filesResId);
                String[] titles = resources.getStringArray(
                        titlesResId);
                String[] descriptions = resources.getStringArray(
                        descriptionsResId);
                String[] trackTypes = resources.getStringArray(
                        trackTypesResId);
                // The new playlist starts from the loaded playlist's tracks, play order, current
                // track and background defaults, and the resource arrays are added after that.
                playlist = expander.withTracks(basePlaylist.getTracks()).
                        with(basePlaylist.getMode()).
                        with(basePlaylist.getPosition()).
                        with(basePlaylist.getFlags()).
                        addTracks(files, titles, descriptions, trackTypes).
                        build();
              } else {
                playlist = null;
              }
            } else {
              playlist = null;
            }

          } else {
            playlist = null;
          }
        }

        // This is checked after build because expander.cancel() can be called from onStartCommand
        // while the worker is inside the chain above.
        if (expander != null && expander.isCancelled()) {
          // Cancelled during expansion
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
        } else if (playlist != null) {

          setStatus(PlaylistStatus.EXPANDED);

          // Broadcast updated playlist
          if (playlist != null) {
            Intent playlistExpanded = new Intent();
            playlistExpanded.setAction("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
            setLoadedPlaylist(playlist);
            playlistExpanded.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
            sendBroadcast(playlistExpanded);
          }

          // Save updated playlist, if requested
          if (saveAfter) {
            savePlaylist(playlist, filename);
          }
        } else {
          // unable to expand Playlist
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }

        // No loaded playlist
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        Playlist playlist = loadedPlaylist;
        String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, filename);
      } else if ("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.action.CANCEL".equals(action)) {
        // cancellation is handled in onStartCommand()
      }
    }
  }

  /**
   * Process an <code>onStartCommand()</code> call.<br>
   * Override to handle an intent requesting cancellation.
   *
   * @param intent The <code>Intent</code> supplied to <code>startService(Intent)</code>, as given.
   * @param flags Additional data about this start request.
   * @param startId A unique integer representing this specific request to start.
   * @return result of super.onStartCommand()
   */
  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // Handle cancel request here
    if (intent != null) {
      String action = intent.getAction();
      // CANCEL is handled here on the main thread because IntentService queues intents and would
      // reach it only after the current job finishes.
      if ("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = TaskState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Stopping the service ends it, and intents still queued behind the current one are not
        // run.
        stopSelf();
      }
    }
    // The intent is still passed on, so a CANCEL also reaches onHandleIntent, where it does
    // nothing.
    return super.onStartCommand(intent, flags, startId);
  }

}
