/*
 * Processes LOAD, EXPAND, SAVE and CANCEL requests for playlists on the IntentService worker
 * thread, one queued intent at a time. A load goes through a PlaylistStore and is rejected as
 * STALE past a maximum age. An expansion merges string-array resource tracks into the current
 * playlist with a PlaylistExpander, and a save stores the current playlist under a filename. The
 * shared static currentPlaylist links the steps: successful loads and expansions replace it, and
 * expansions and saves read it. Outcomes are broadcast under this class's action prefix and
 * persisted through setStatus for the static status helpers.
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
public class Audio77117_PlaylistManager extends IntentService {

  public Audio77117_PlaylistManager() {
    super( "Audio77117_PlaylistManager" );
  }

  // cached playlist
  private static Playlist currentPlaylist = null;

  /**
   * Written only by setStatus. broadcastError and the PLAYLIST_NOT_LOADED intent read this copy,
   * not the preferences. It is volatile because the main thread reads it in onDestroy.
   */
  private volatile PlaylistStatus     status  =   PlaylistStatus.UNKNOWN;
  /**
   * Holds the store of the latest load or save, replaced by each. onStartCommand and onDestroy
   * reach it on the main thread to mark it cancelled.
   */
  private volatile PlaylistStore    playlistCache = null;
  private volatile PlaylistExpander expander      = null;

  /**
   * Set only in onStartCommand on CANCEL and never cleared here. Later LOAD requests, and EXPAND
   * requests that have a current playlist, then end in a cancelled status for the rest of this
   * instance's life.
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

    // Null is returned for stale, missing, failed and cancelled loads alike. The status set along
    // the way tells the caller which of these happened.
    Playlist result = null;

    // create cache
    playlistCache = new PlaylistStore();

    if ( playlistCache != null ) {
      try {
        // Taken before the read, so the age is measured from when loading began.
        long currentTime = System.currentTimeMillis();

        // A store that is cancelled without throwing leaves the status unchanged here; the caller
        // reports it. One that errored without throwing sets ERROR_LOADING.
        playlistCache.load(this, filename );
        if ( ( ! playlistCache.isCancelled()) && ( ! playlistCache.hasError()) ) {

          // Example with the default limit of 86400000 ms: a copy saved 100000000 ms before now is
          // STALE, and one saved 60000 ms before is FRESH. A saved time after now gives a negative
          // age, also STALE. A limit of 0 or less accepts any age.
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
        // This catch must come before the IOException catch, being its subclass. A missing file
        // reports NOT_FOUND instead of ERROR_LOADING.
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
            context.getSharedPreferences( "com.lanrera.fullmp3.tatadev.Audio77117.PlaylistManager",
                    Context.MODE_PRIVATE );
    if ( settings != null ) {
      if ( settings.contains( "STATUS" ) )  {
        // The stored text is status.name() from setStatus, so valueOf maps it back to the same
        // constant. Without a STATUS entry the result stays UNKNOWN.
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
    // A null playlist or a null or empty filename fails at once with ERROR_SAVING, and no store is
    // created. The filename goes into the error only when non-null.
    if ( ( playlist == null ) || ( filename == null ) || ( "".equals( filename ) ) ) {
      setStatus( PlaylistStatus.ERROR_SAVING );
      broadcastError( filename, null );
    }
    else {
      setStatus( PlaylistStatus.SAVING );

      // Replacing the field means a later CANCEL or onDestroy acts on this save's store.
      playlistCache = new PlaylistStore( playlist );
      if ( playlistCache == null ) {
      } else {
        try {
          playlistCache.save(this, filename );

          setStatus( PlaylistStatus.SAVED );

          // let everyone know
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction( "com.lanrera.fullmp3.tatadev" + ".Audio77117"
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
    // The field changes first, so a broadcast built right after reads the new value. commit writes
    // synchronously before returning, so getStoredStatus sees it immediately.
    status = newStatus;
    SharedPreferences settings =
            getSharedPreferences( "com.lanrera.fullmp3.tatadev.Audio77117.PlaylistManager",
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
    // STATUS is taken from the status field at send time, so each caller sets the failing status
    // first. Null filename or id arguments are simply omitted from the intent.
    Intent  broadcastIntent =
            new Intent();
    broadcastIntent.setAction(
            "com.lanrera.fullmp3.tatadev.Audio77117.PlaylistManager.broadcast.ERROR" );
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
    // Reads the persisted status from any context without needing the service. The stored value
    // stays EXPANDING until the service writes another status.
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
      // A store is not marked cancelled while the status is SAVING, so an ongoing save is left to
      // finish. A pending or running load is flagged through its state field.
      if ( ( playlistCache != null ) &&
              ( ( playlistCache.isPending() ) ||
                      ( playlistCache.isRunning() ) ) ) {
        playlistCache.state = TaskState.CANCELLED;
      }
    }
    if ( ( expander != null ) &&
            ( ( expander.isPending() ) ||
                    ( expander.isRunning() ) ) ) {
      // The expander is cancelled whatever the status, including while a save that follows an
      // expansion runs.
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
    // Intents are handled here one at a time in arrival order. An EXPAND queued after a LOAD
    // therefore sees the playlist that LOAD set.
    if ( intent != null )  {
      String action = intent.getAction();
      if ( "com.lanrera.fullmp3.tatadev.Audio77117.PlaylistManager.action.LOAD".equals( action ) ) {

        setStatus( PlaylistStatus.LOADING );

        String  filename =
                intent.getStringExtra(
                        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME" );

        // Defaults to 86400000 ms when the extra is absent. Passing 0 or less disables the
        // staleness check in loadPlaylist.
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
            // Any cancel signal overrides the load, even one that produced a playlist, and it
            // replaces the status loadPlaylist left.
            setStatus( PlaylistStatus.CANCELLED_LOADING );
            broadcastError( filename, null );
          }
          else  {
            if ( loadedPlaylist != null ) {
              if ( loadedPlaylist != null ) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                        "com.lanrera.fullmp3.tatadev" + ".Audio77117" + ".PlaylistManager" +
                                ".broadcast" + ".PLAYLIST_LOADED" );
                broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );

                // tell everyone about it
                currentPlaylist = loadedPlaylist;

                broadcastIntent.putExtra(
                        "com.lanrera.fullmp3.tatadev" + ".PlaylistManager" + ".extra" + ".FILENAME",
                        filename );
                // currentPlaylist was replaced just before this send. Receivers calling
                // getPlaylist therefore get the loaded playlist, while the intent carries only the
                // filename.
                sendBroadcast( broadcastIntent );
              }
            }
            else {
              // STATUS says why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
              Intent  broadcastIntent =
                      new Intent();
              broadcastIntent.setAction(
                      "com.lanrera.fullmp3.tatadev.Audio77117.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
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
      else  if ( "com.lanrera.fullmp3.tatadev.Audio77117.PlaylistManager.action.EXPAND".equals( action ) ) {
        // Stored first, so isExpanding and the two combined helpers report busy until one of the
        // outcomes below replaces it.
        setStatus( PlaylistStatus.EXPANDING );

        // The local reference keeps this expansion on the playlist current at its start, even if
        // setPlaylist replaces the static one meanwhile.
        Playlist  expandablePlaylist = currentPlaylist;
        Playlist  expandedPlaylist = null;

        // Kept so the cancel and error broadcasts below can name the playlist even when nothing
        // was built.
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

          // Example: filename "b.pls" plus SAVE_AFTER_EXPANDING true triggers a save. An empty
          // filename, or the flag left out, does not.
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
              // Assigned to the field before building starts, so a CANCEL processed on the main
              // thread can cancel this expander mid-build.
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
            // A cancel during building wins even if build returned a playlist. The result is then
            // discarded and currentPlaylist keeps its old value.
            setStatus( PlaylistStatus.CANCELLED_EXPANDING );
            broadcastError( null, playlistId );
          }
          else if ( expandedPlaylist != null )  {
            // EXPANDED is stored before the broadcast and before any save. A save then moves the
            // status on to SAVED or ERROR_SAVING.
            setStatus( PlaylistStatus.EXPANDED );

            if (expandedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(
                      "com.lanrera.fullmp3.tatadev" + ".Audio77117" + ".PlaylistManager" +
                              ".broadcast" + ".PLAYLIST_EXPANDED" );
              broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );

              // tell everyone about it
              currentPlaylist = expandedPlaylist;

              broadcastIntent.putExtra(
                      "com.lanrera.fullmp3.tatadev" + ".PlaylistManager" + ".extra" + ".PLAYLIST_ID",
                      expandedPlaylist.getId() );
              sendBroadcast( broadcastIntent );
            }

            // The save runs on this same worker thread after PLAYLIST_EXPANDED is sent, so
            // receivers hear of the expansion first.
            if ( saveExpanded )  {
              savePlaylist( expandedPlaylist, filename );
            }
          }
          else  {
            // Reached when no expanded playlist came out, such as when getResources returned null
            // or build returned null.
            setStatus( PlaylistStatus.ERROR_EXPANDING );
            broadcastError( null, playlistId );
          }
        }
        else  {
            setStatus( PlaylistStatus.ERROR_EXPANDING );
            broadcastError( null, null );
          }
      }
      else if ( "com.lanrera.fullmp3.tatadev.Audio77117.PlaylistManager.action.SAVE".equals( action ) ) {
        // savePlaylist validates the filename and the current playlist, then moves SAVING to SAVED
        // or ERROR_SAVING. The playlist written is the one in currentPlaylist when this request
        // runs.
        setStatus( PlaylistStatus.SAVING );
        savePlaylist( currentPlaylist,
                intent.getStringExtra( "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME" ) );
      }
      else if ( "com.lanrera.fullmp3.tatadev.Audio77117.PlaylistManager.action.CANCEL".equals( action ) ) {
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
    // Called on the main thread for each start request before IntentService queues it. A CANCEL
    // thus acts at once, even while the worker handles an earlier request.
    if ( intent != null)  {
      String  action = intent.getAction();
      if ( "com.lanrera.fullmp3.tatadev.Audio77117.PlaylistManager.action.CANCEL".equals( action ) ) {
        cancelled = true;
        if ( playlistCache != null ) {
          // Flagging the store and expander directly matters because the worker tests their
          // isCancelled only after load or build returns.
          playlistCache.state = TaskState.CANCELLED;
        }
        if ( expander != null ) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    // The intent, CANCEL included, is still handed to IntentService and queued. When
    // onHandleIntent reaches it, the CANCEL branch does nothing.
    return( super.onStartCommand( intent, flags, startId ) );
  }
}
