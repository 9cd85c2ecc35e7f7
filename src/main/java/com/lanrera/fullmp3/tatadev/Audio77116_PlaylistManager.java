/*
 * Runs playlist jobs on the IntentService worker thread, handling queued intents one at a time.
 * LOAD reads a saved playlist through a PlaylistStore and checks its age. EXPAND adds tracks from
 * string-array resources to the current playlist through a PlaylistExpander. SAVE writes the
 * current playlist back to a file. The static currentPlaylist passes results between jobs: a
 * successful LOAD or EXPAND replaces it, and EXPAND and SAVE read it. Each status goes through
 * setStatus into a private preferences file that the static helpers read, and CANCEL is acted on
 * in onStartCommand on the main thread.
 */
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
 * Background service that loads, expands and saves playlists
 */
public class Audio77116_PlaylistManager extends IntentService {

  public Audio77116_PlaylistManager() {
    super( "Audio77116_PlaylistManager" );
  }

  // cached playlist
  private static Playlist currentPlaylist = null;

  /**
   * Only setStatus assigns this. broadcastError and the PLAYLIST_NOT_LOADED intent read this
   * in-memory copy rather than the preferences. It is volatile because onDestroy reads it on the
   * main thread while the worker writes it.
   */
  private volatile PlaylistStatus     status  =   PlaylistStatus.UNKNOWN;
  private volatile PlaylistStore    playlistCache = null;
  /**
   * Only EXPAND assigns this, and the value stays afterwards. A later LOAD on the same instance
   * therefore also checks whether this expander was cancelled.
   */
  private volatile PlaylistExpander expander      = null;

  /**
   * Only onStartCommand sets this, and nothing in this class clears it. Later LOAD requests, and
   * EXPAND requests that have a current playlist, then end in a cancelled status for the rest of
   * this instance's life.
   */
  private volatile boolean cancelled = false;

  /**
   * Retrieves the current playlist.
   *
   * @return current playlist, null if none
   */
  static Playlist getPlaylist() { return( currentPlaylist );  }

  /**
   * Loads a playlist from cache.
   */
  private Playlist loadPlaylist( String  filename,
                                 long    maxAgeMillisecs )  {

    // Stays null unless the store loads without error or cancel and the saved copy passes the age
    // check. The status set here tells the caller which case happened.
    Playlist result = null;

    // create cache
    playlistCache = new PlaylistStore();

    if ( playlistCache != null ) {
      try {
        // Read before load runs, so the time spent reading does not add to the measured age.
        long currentTime = System.currentTimeMillis();

        // If the store reports an error without throwing, the status is set to ERROR_LOADING. A
        // cancel sets no status here; the caller reports it.
        playlistCache.load(this, filename );
        if ( ( ! playlistCache.isCancelled()) && ( ! playlistCache.hasError()) ) {

          // Example with the default limit of 86400000 ms: a copy saved 90000000 ms before now
          // exceeds it and is STALE, while one saved 3600000 ms before is FRESH. A negative age
          // means the saved time lies after now, which also counts as STALE. A limit of 0 or less
          // skips the check entirely.
          long playlistAge = currentTime - playlistCache.savedTimeMillis;

          // if we have a maximum age and the playlist is too old
          // treat it as missing
          if ( ( maxAgeMillisecs > 0 ) &&
                  ( ( playlistAge < 0 ) || ( playlistAge > maxAgeMillisecs ) ) )  {
            setStatus( PlaylistStatus.STALE );
          }
          else {
            result = playlistCache.getPlaylist(this );
            setStatus( PlaylistStatus.FRESH );
          }
        }
        else if ( playlistCache.hasError() ) {
          setStatus( PlaylistStatus.ERROR_LOADING );
        }
      }
      catch ( FileNotFoundException e ) {
        // This catch must come before the IOException one because FileNotFoundException is a
        // subclass. A missing file therefore reports NOT_FOUND rather than ERROR_LOADING.
        setStatus( PlaylistStatus.NOT_FOUND );
      }
      catch ( IOException e ) {
        e.printStackTrace();
        setStatus( PlaylistStatus.ERROR_LOADING );
      }
    }
    return( result );
  }

  /**
   * Retrieves stored status.
   */
  static PlaylistStatus getStoredStatus(ContextWrapper  context )  {
    PlaylistStatus  result = PlaylistStatus.UNKNOWN;

    SharedPreferences settings =
            context.getSharedPreferences( "com.lanrera.fullmp3.tatadev.Audio77116.PlaylistManager",
                    Context.MODE_PRIVATE );
    if ( settings != null ) {
      if ( settings.contains( "STATUS" ) )  {
        // setStatus stores status.name(), which Enum.valueOf turns back into the same constant.
        // The default passed here is never used because contains was checked first.
        result = PlaylistStatus.valueOf( settings.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
      }
    }
    return( result );
  }

  /**
   * Sets the current playlist.
   */
  static void setPlaylist(Playlist newPlaylist )  {
    currentPlaylist = newPlaylist;
  }

  /**
   * Saves a playlist to the given file.
   */
  private void savePlaylist(Playlist  playlist, String  filename )  {
    // A null playlist or a null or empty filename fails before any store is created. The ERROR
    // broadcast then carries ERROR_SAVING, and it carries the filename only when that is non-null.
    if ( ( playlist == null ) || ( filename == null ) || ( "".equals( filename ) ) ) {
      setStatus( PlaylistStatus.ERROR_SAVING );
      broadcastError( filename, null );
    }
    else {
      setStatus( PlaylistStatus.SAVING );

      playlistCache = new PlaylistStore( playlist );
      if ( playlistCache == null ) {
      } else {
        try {
          // Any IOException from the write goes to the catch below. SAVED and PLAYLIST_SAVED
          // therefore follow only a write that returned normally.
          playlistCache.save(this, filename );

          setStatus( PlaylistStatus.SAVED );

          // let everyone know
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction( "com.lanrera.fullmp3.tatadev" + ".Audio77116"
                  + ".PlaylistManager" + ".broadcast" + ".PLAYLIST_SAVED" );
          broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
          broadcastIntent.putExtra( "com.lanrera.fullmp3.tatadev" + ".PlaylistManager"
                  + ".extra" + ".FILENAME", filename );

          sendBroadcast( broadcastIntent );
        }
        catch ( IOException e ) {
          e.printStackTrace();
          setStatus( PlaylistStatus.ERROR_SAVING );
          broadcastError( filename, null );
        }
      }
    }
  }

  /**
   * Stores current status.
   */
  private void setStatus( PlaylistStatus  newStatus )  {
    // The field is updated before the preferences write, so a broadcast built right afterwards
    // reads the new value. commit writes synchronously, so getStoredStatus sees it once this
    // returns.
    status = newStatus;
    SharedPreferences settings =
            getSharedPreferences( "com.lanrera.fullmp3.tatadev.Audio77116.PlaylistManager",
                    Context.MODE_PRIVATE );
    if ( settings != null ) {
      SharedPreferences.Editor editor = settings.edit();
      if ( editor != null ) {
        editor.putString( "STATUS", status.name() );
        editor.commit();
      }
    }
  }

  /**
   * Called when there is an error. Broadcasts an error message.
   */
  private void broadcastError( String  filename,
                               String  playlistId )  {
    // The STATUS extra is copied from the status field, so each caller sets the failing status
    // first. Null arguments are left out: broadcastError(null, id) sends only STATUS and
    // PLAYLIST_ID.
    Intent  broadcastIntent =
            new Intent();
    broadcastIntent.setAction(
            "com.lanrera.fullmp3.tatadev.Audio77116.PlaylistManager.broadcast.ERROR" );
    broadcastIntent.addCategory(
            Intent.CATEGORY_DEFAULT );
    broadcastIntent.putExtra(
            "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name() );
    if ( filename != null )  {
      broadcastIntent.putExtra(
              "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename );
    }
    if ( playlistId != null )  {
      broadcastIntent.putExtra(
              "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId );
    }
    sendBroadcast( broadcastIntent );
  }

  /**
   * Returns true if the service is currently expanding
   *
   * @param context context from which the request is called
   *
   * @return true if status indicates is expanding, false otherwise.
   */
  static boolean isExpanding(ContextWrapper  context ) {
    // Reads the persisted value, so no service instance is needed. A stored EXPANDING stays until
    // the service writes another status.
    PlaylistStatus  status = getStoredStatus( context );
    return( status == PlaylistStatus.EXPANDING  );
  }

  /**
   * Returns true if the service is currently loading or expanding
   *
   * @param context context from which the request is called
   *
   * @return true if status indicates is loading or expanding. false otherwise.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context ) {
    PlaylistStatus  status = getStoredStatus( context );
    return( ( status == PlaylistStatus.LOADING  ) ||
            ( status == PlaylistStatus.EXPANDING  ) );
  }

  /**
   * Returns true if the service is currently saving or expanding
   *
   * @param context context from which the request is called
   *
   * @return true if status indicates is saving or expanding. false otherwise.
   */
  static boolean isSavingOrExpanding(ContextWrapper context )  {
    PlaylistStatus  status = getStoredStatus( context );
    return( ( status == PlaylistStatus.SAVING  ) ||
            ( status == PlaylistStatus.EXPANDING  ) );
  }

  /**
   * One time service creation setup.
   */
  @Override
  public void onCreate()  {
    super.onCreate();
  }

  /**
   * Service is being destroyed. Clean up.
   */
  @Override
  public void onDestroy()  {
    // make sure we are cancelled
    if ( status != PlaylistStatus.SAVING ) {
      // While the status is SAVING, the store is left alone so a save still writing is not marked
      // cancelled. Otherwise a pending or running store is flagged through its state field.
      if ( ( playlistCache != null ) &&
              ( ( playlistCache.isPending() ) ||
                      ( playlistCache.isRunning() ) ) ) {
        playlistCache.state = TaskState.CANCELLED;
      }
    }
    if ( ( expander != null ) &&
            ( ( expander.isPending() ) ||
                    ( expander.isRunning() ) ) ) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Run when the service is started.
   *
   * @param intent the Intent that launched the Service
   */
  @Override
  protected void onHandleIntent(Intent intent
  ) {
    // Intents arrive here in order, one at a time. A LOAD queued before an EXPAND has therefore
    // finished and set currentPlaylist before the EXPAND reads it.
    if ( intent != null )  {
      String action = intent.getAction();
      if ( "com.lanrera.fullmp3.tatadev.Audio77116.PlaylistManager.action.LOAD".equals( action ) ) {

        setStatus( PlaylistStatus.LOADING );

        String  filename =
                intent.getStringExtra(
                        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME" );

        // When the extra is absent the limit is 86400000 ms, that is 24 hours. Sending 0 or a
        // negative value turns the age check off.
        long  maxPlaylistAgeMillisecs =
                intent.getLongExtra(
                        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );

        if ( ( filename == null ) || ( "".equals( filename ) ) ) {
          setStatus( PlaylistStatus.ERROR_LOADING );
          broadcastError( filename, null );
        }
        else {
          Playlist  loadedPlaylist =
                  loadPlaylist( filename, maxPlaylistAgeMillisecs );

          // if we were asked to cancel, don't broadcast the results of the initial load
          if ( ( cancelled )  ||
                  ( ( playlistCache != null   ) &&
                          ( playlistCache.isCancelled() ) )   ||
                  ( ( expander != null   ) &&
                          ( expander.isCancelled() ) )   )  {
            // Any of the three cancel signals wins over the load result, even a playlist that
            // loaded fine. It overwrites whatever status loadPlaylist set.
            setStatus( PlaylistStatus.CANCELLED_LOADING );
            broadcastError( filename, null );
          }
          else  {
            if ( loadedPlaylist != null ) {
              if ( loadedPlaylist != null ) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                        "com.lanrera.fullmp3.tatadev" + ".Audio77116" + ".PlaylistManager" +
                                ".broadcast" + ".PLAYLIST_LOADED" );
                broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );

                // tell everyone about it
                currentPlaylist = loadedPlaylist;

                broadcastIntent.putExtra(
                        "com.lanrera.fullmp3.tatadev" + ".PlaylistManager" + ".extra" + ".FILENAME",
                        filename );
                // Sent only after currentPlaylist has been replaced, so a receiver that calls
                // getPlaylist gets the loaded playlist. The intent itself carries only the
                // filename.
                sendBroadcast( broadcastIntent );
              }
            }
            else {
              // STATUS tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
              Intent  broadcastIntent =
                      new Intent();
              broadcastIntent.setAction(
                      "com.lanrera.fullmp3.tatadev.Audio77116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
              broadcastIntent.addCategory(
                      Intent.CATEGORY_DEFAULT );
              broadcastIntent.putExtra(
                      "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name() );
              broadcastIntent.putExtra(
                      "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename );
              sendBroadcast( broadcastIntent );
            }
          }
        }
      }
      else  if ( "com.lanrera.fullmp3.tatadev.Audio77116.PlaylistManager.action.EXPAND".equals( action ) ) {
        setStatus( PlaylistStatus.EXPANDING );

        // A local snapshot: a setPlaylist call during expansion replaces the static reference but
        // not the playlist being expanded here.
        Playlist  expandablePlaylist = currentPlaylist;
        Playlist  expandedPlaylist = null;

        // Captured before expansion so the cancel and error broadcasts below can name the playlist
        // even when no expanded result exists.
        String  playlistId = null;

          if ( expandablePlaylist != null ) {
            playlistId = expandablePlaylist.getId();

          int filesResourceId =
                  intent.getIntExtra(
                          "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0 );

          int titlesResourceId =
                  intent.getIntExtra(
                          "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0 );

          int descriptionsResourceId =
                  intent.getIntExtra(
                          "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );

          int trackTypesResourceId =
                  intent.getIntExtra(
                          "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );

          String  filename =
                  intent.getStringExtra(
                          "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME" );

          // Example: filename "a.pls" with SAVE_AFTER_EXPANDING true saves after expanding. An
          // empty filename, or the flag absent or false, skips the save.
          boolean saveExpanded = ( ( ! "".equals( filename  ) ) &&
                  intent.getBooleanExtra(
                          "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ) );

          // if we have been asked to cancel, don't start expanding
          if ( cancelled ) {
            setStatus( PlaylistStatus.CANCELLED_EXPANDING );
            broadcastError( null, expandablePlaylist.getId() );
            return;
          }
          else if ( expandablePlaylist != null ) {
            Resources resources = getResources();
            if (resources != null) {
              // Stored in the field before building starts, so a CANCEL handled in onStartCommand
              // can reach this expander while build is still running.
              expander = new PlaylistExpander( expandablePlaylist.getId(),
                        expandablePlaylist.getTitle() );
              if ( expander != null ) {
                String[] files = resources.getStringArray( filesResourceId );
                String[] titles = resources.getStringArray( titlesResourceId );
                String[] descriptions =
                        resources.getStringArray( descriptionsResourceId );
                String[] trackTypeStrings =
                        resources.getStringArray( trackTypesResourceId );
                expandedPlaylist =
                        expander.setDescription( expandablePlaylist.getDescription() ).with( expandablePlaylist.getTracks() ).with( expandablePlaylist.getSettings() ).with( expandablePlaylist.getExtras() ).
                                addTracks( files, titles, descriptions, trackTypeStrings ).build();
                      }
              }
            }

          // if we were asked to cancel, don't broadcast the final result of the expansion
          if ( ( expander != null   ) &&
                  ( expander.isCancelled() ) )   {
            // A cancel during the build wins even when build returned a playlist. That playlist is
            // dropped without replacing currentPlaylist.
            setStatus( PlaylistStatus.CANCELLED_EXPANDING );
            broadcastError( null, playlistId );
          }
          else if ( expandedPlaylist != null )  {
            setStatus( PlaylistStatus.EXPANDED );

            if (expandedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(
                      "com.lanrera.fullmp3.tatadev" + ".Audio77116" + ".PlaylistManager" +
                              ".broadcast" + ".PLAYLIST_EXPANDED" );
              broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );

              // tell everyone about it
              currentPlaylist = expandedPlaylist;

              broadcastIntent.putExtra(
                      "com.lanrera.fullmp3.tatadev" + ".PlaylistManager" + ".extra" + ".PLAYLIST_ID",
                      expandedPlaylist.getId() );
              sendBroadcast( broadcastIntent );
            }

            if ( saveExpanded )  {
              savePlaylist( expandedPlaylist, filename );
            }
          }
          else  {
            // Reached when no expanded playlist was produced, for example when getResources
            // returned null or build returned null.
            setStatus( PlaylistStatus.ERROR_EXPANDING );
            broadcastError( null, playlistId );
          }
        }
        else  {
            setStatus( PlaylistStatus.ERROR_EXPANDING );
            broadcastError( null, null );
          }
      }
      else if ( "com.lanrera.fullmp3.tatadev.Audio77116.PlaylistManager.action.SAVE".equals( action ) ) {
        // SAVING is stored before savePlaylist checks its input; savePlaylist then moves the
        // status to SAVED or ERROR_SAVING. The playlist saved is whatever currentPlaylist holds
        // when this request runs.
        setStatus( PlaylistStatus.SAVING );
        savePlaylist( currentPlaylist,
                intent.getStringExtra( "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME" ) );
      }
      else if ( "com.lanrera.fullmp3.tatadev.Audio77116.PlaylistManager.action.CANCEL".equals( action ) ) {
        // cancel requests are handled in onStartCommand
      }
    }
  }

  /**
   * Runs when the Service is started.
   */
  @Override
  public int onStartCommand( Intent  intent,
                             int     flags,
                             int     startId
  )  {
    // Runs on the main thread as each start request arrives, before IntentService queues it. A
    // CANCEL therefore takes effect while the worker is still busy with an earlier request.
    if ( intent != null)  {
      String  action = intent.getAction();
      if ( "com.lanrera.fullmp3.tatadev.Audio77116.PlaylistManager.action.CANCEL".equals( action ) ) {
        cancelled = true;
        if ( playlistCache != null ) {
          // The store and expander are flagged directly because the worker checks their
          // isCancelled only after load or build returns.
          playlistCache.state = TaskState.CANCELLED;
        }
        if ( expander != null ) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    // Every intent, CANCEL included, still goes to IntentService, which queues it for
    // onHandleIntent. There the CANCEL branch does nothing.
    return( super.onStartCommand( intent, flags, startId ) );
  }
}
