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
 * An {@link IntentService} subclass for handling asynchronous loading,
 * expanding and saving of {@link Playlist} instances in a service on
 * a separate handler thread.
 */
public class Audio77168_PlaylistManager extends IntentService {
   /**
    * Action to load a {@link Playlist} instance from a file
    */
   public static final String ACTION_LOAD = "com.lanrera.fullmp3.tatadev.Audio77168.PlaylistManager.action.LOAD";

   /**
    * Action to expand a {@link Playlist} instance
    */
   public static final String ACTION_EXPAND = "com.lanrera.fullmp3.tatadev.Audio77168.PlaylistManager.action.EXPAND";

   /**
    * Action to save a {@link Playlist} instance in a file
    */
   public static final String ACTION_SAVE = "com.lanrera.fullmp3.tatadev.Audio77168.PlaylistManager.action.SAVE";

   /**
    * Action to cancel loading or expanding a {@link Playlist} instance
    */
   public static final String ACTION_CANCEL = "com.lanrera.fullmp3.tatadev.Audio77168.PlaylistManager.action.CANCEL";

   /**
    * Action to broadcast when a playlist is loaded
    */
   public static final String PLAYLIST_LOADED_ACTION = "com.lanrera.fullmp3.tatadev.Audio77168.PlaylistManager.broadcast.PLAYLIST_LOADED";

   /**
    * Action to broadcast when a playlist is not loaded
    */
   public static final String PLAYLIST_NOT_LOADED_ACTION = "com.lanrera.fullmp3.tatadev.Audio77168.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

   /**
    * Action to broadcast when a playlist is expanded
    */
   public static final String PLAYLIST_EXPANDED_ACTION = "com.lanrera.fullmp3.tatadev.Audio77168.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

   /**
    * Action to broadcast when a playlist is saved
    */
   public static final String PLAYLIST_SAVED_ACTION = "com.lanrera.fullmp3.tatadev.Audio77168.PlaylistManager.broadcast.PLAYLIST_SAVED";

   /**
    * Action to broadcast when given a command to load, expand or save a playlist, but unable to
    */
   public static final String ERROR_ACTION = "com.lanrera.fullmp3.tatadev.Audio77168.PlaylistManager.broadcast.ERROR";

   /**
    * Extra for loading a playlist
    */
   public static final String EXTRA_MAX_AGE_IN_MILLISECS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";

   /**
    * Extra for expanding a playlist
    */
   public static final String EXTRA_FILES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";

   /**
    * Extra for expanding a playlist
    */
   public static final String EXTRA_TITLES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";

   /**
    * Extra for expanding a playlist
    */
   public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

   /**
    * Extra for expanding a playlist
    */
   public static final String EXTRA_TRACK_TYPES_RES_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";

   /**
    * Extra for expanding a playlist
    */
   public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

   /**
    * Extra for loading, expanding, saving or broadcasting a playlist
    */
   public static final String EXTRA_FILENAME = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";

   /**
    * Extra for broadcasting a playlist id
    */
   public static final String EXTRA_PLAYLIST_ID = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";

   /**
    * Extra for broadcasting the playlist status
    */
   public static final String EXTRA_STATUS = "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";

   /**
    * Name for Shared Preferences that record recent activity
    */
   private static final String PLAYLIST_MANAGER_PREFERENCES = "com.lanrera.fullmp3.tatadev.Audio77168.PlaylistManager";

   /**
    * Preference for (most recent) playlist status
    */
   private static final String STATUS = "STATUS";

   /**
    * Playlist store
    */
   private volatile PlaylistStore store = null;

   /**
    * Playlist expander
    */
   private volatile PlaylistExpander expander = null;

   /**
    * Current playlist
    */
   private static Playlist currentPlaylist = null;

   /**
    * Flag so know when need to cancel loading, etc.
    */
   private volatile boolean cancelled = false;

   /**
    * Playlist status
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   /**
    * Runs on the service's single worker thread, one intent at a time in arrival order. Each
    * action sets the persisted status first, so readStatus reports the work as under way before it
    * starts.
    */
   @Override
   protected void onHandleIntent(final Intent intent) {
      if (intent != null) {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // The default maximum age is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms. Zero or a
            // negative value accepts a file of any age.
            final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS, 24l * 60l * 60l * 1000l);
            // Null and empty names are both rejected before any store is created. When the name is
            // null, the error broadcast carries no file name.
            if (fileName == null || "".equals(fileName)) {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(fileName, null);
            } else {
               final Playlist            playlist = loadPlaylist(fileName, maxAgeMilliSecs);
               // Cancellation is checked first, so a cancelled load never replaces currentPlaylist
               // even if a playlist came back. The flag set in onStartCommand stays true for this
               // service instance, so later loads on it also report cancellation.
               if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(fileName, null);
               } else if (playlist == null) {
                   final Intent loadedIntent = new Intent();
                   loadedIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
                   loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                   loadedIntent.putExtra(EXTRA_STATUS, status.name());
                   loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                   sendBroadcast(loadedIntent);
               } else {
                  if (playlist != null) {
                     final Intent loadedIntent = new Intent();
                     loadedIntent.setAction(PLAYLIST_LOADED_ACTION);
                     loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // The static playlist is replaced before the broadcast goes out, so receivers
                     // can fetch it through getCurrentPlaylist. The status stays FRESH as set by
                     // loadPlaylist.
                     currentPlaylist = playlist;
                     loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                     sendBroadcast(loadedIntent);
                  }
               }
            }
         } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist                   playlist = null;
            // Expansion always starts from the playlist left by the last successful load or
            // expand.
            final Playlist             original = currentPlaylist;
            if (original == null) {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError((String) null, (String) null);
            } else {
               // The id is taken here so every later error broadcast for this expansion can name
               // the playlist.
               final String            id = original.getId();
               // All four ids must name string-array resources. The default 0 is never a valid
               // resource id, and getStringArray throws Resources.NotFoundException for it.
               final int            filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               final int            titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               final int            descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               final int            trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               final String            fileName = intent.getStringExtra(EXTRA_FILENAME);
               // Saving needs the flag set and a name other than "". A null name still passes this
               // test, and savePlaylist then reports ERROR_SAVING.
               final boolean            saveAfter = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               if (cancelled) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError((String) null, original.getId());
                  return;
               } else {
                  if (original != null) {
                     final Resources            resources = getResources();
                     if (resources != null) {
                        // The expander is kept in the field so onStartCommand and onDestroy can
                        // cancel it from the main thread while build runs.
                        expander = new PlaylistExpander(original.getId(), original.getName());
                        if (expander != null) {
                           final String[]            files = resources.getStringArray(filesRes);
                           final String[]            titles = resources.getStringArray(titlesRes);
                           final String[]            descriptions = resources.getStringArray(descriptionsRes);
                           final String[]            trackTypes = resources.getStringArray(trackTypesRes);
                           playlist = expander.withTracks(original.getTracks())
                                                  .with(original.getTitle())
                                                   .with(original.getDescription())
                                                    .with(original.getType())
                                                     .withResources(files, titles, descriptions, trackTypes)
                                                      .build();
                        }
                     }
                  }
               }
               // This is checked after build because a cancel can arrive during expansion. A
               // cancelled result is dropped, and the original playlist stays current.
               if ((expander != null) && expander.isCancelled()) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError((String) null, id);
               } else if (playlist == null) {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError((String) null, id);
               } else {
                  // EXPANDED is set before the broadcast and before any save, so a following save
                  // moves the status on to SAVED or ERROR_SAVING.
                  setStatus(PlaylistStatus.EXPANDED);
                  if (playlist != null) {
                     final Intent expandedIntent = new Intent();
                     expandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);
                     expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // The expanded playlist replaces the original only on success.
                     currentPlaylist = playlist;
                     expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                     sendBroadcast(expandedIntent);
                  }

                  if (saveAfter) {
                     savePlaylist(playlist, fileName);
                  }
               }
            }
         } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is current when this intent is handled. If there is none, or
            // no file name, savePlaylist reports ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
         } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
         }
      }
   }

   /**
    * Answer the latest {@code Playlist} loaded ({@code null} if not loaded or if
    * an error occurred while loading)
    * <p>
    * @return the playlist
    */
   static Playlist getCurrentPlaylist() {
      // Static, so the playlist outlives this service instance and is shared with every caller in
      // the process.
      return currentPlaylist;
   }

   /**
    * Set the latest {@code Playlist} loaded
    * <p>
    * @param playlist  the playlist
    */
   static void setCurrentPlaylist(final Playlist playlist) {
      Audio77168_PlaylistManager.currentPlaylist = playlist;
   }

   /**
    * Attempt to load a {@code Playlist}
    * <p>
    * @param fileName   the name of the file with the playlist serialisation
    * @param milliSecs  the maximum age in milliseconds of the playlist serialisation file, zero or less if file can be of any age
    * @return the loaded {@code Playlist}, {@code null} if file is not found or is stale or if an error occurred
    */
   private Playlist loadPlaylist(final String fileName, final long milliSecs) {
      Playlist           playlist = null;

      store = new PlaylistStore();
      if (store != null) {
         try {
            // The time is taken before loading, so time spent reading the file does not count
            // toward its age.
            final long            now = System.currentTimeMillis();

            store.load(this, fileName);
            // A cancelled load returns null and leaves the status at LOADING; a failed load returns
            // null with ERROR_LOADING.
            if (!store.isCancelled()) {
               if (!store.isFailed()) {
                  final long            ageMilliSecs = now - store.timestamp;
                  // Example: with the one-day default, a file stamped 90,000,000 ms ago is past
                  // 86,400,000 and so STALE. A negative age (a stamp in the future) is also stale
                  // whenever a maximum is set.
                  if ((milliSecs > 0l) && ((ageMilliSecs < 0l) || (ageMilliSecs > milliSecs))) {
                     setStatus(PlaylistStatus.STALE);
                  } else {
                     playlist = store.getPlaylist(this);
                     setStatus(PlaylistStatus.FRESH);
                  }
               } else {
                  setStatus(PlaylistStatus.ERROR_LOADING);
               }
            }
         } catch (FileNotFoundException fnf) {
            // FileNotFoundException is a subclass of IOException, so this clause must precede the
            // general one. A missing file ends as NOT_FOUND, not ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }

   /**
    * Read the current status of this service
    * <p>
    * @param context  a {@code ContextWrapper}
    * @return the status
    */
   static PlaylistStatus readStatus(final ContextWrapper context) {
      PlaylistStatus       answer = PlaylistStatus.UNKNOWN;
      // Reads the value that setStatus writes. When nothing has been stored yet, the answer is
      // UNKNOWN.
      final SharedPreferences           prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
      if ((prefs != null) && prefs.contains(STATUS)) {
         final String           status = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
         // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
         // constant. setStatus only ever stores a constant's name.
         answer = PlaylistStatus.valueOf(status);
      }
      return answer;
   }

   /**
    * Answer {@code true} if the status of this service is {@code EXPANDING}
    * <p>
    * @param context  a {@code ContextWrapper}
    * @return {@code true} if expanding
    */
   static boolean isExpanding(final ContextWrapper context) {
      return readStatus(context) == PlaylistStatus.EXPANDING;
   }

   /**
    * Answer {@code true} if the status of this service is {@code LOADING} or {@code EXPANDING}
    * <p>
    * @param context  a {@code ContextWrapper}
    * @return {@code true} if loading or expanding
    */
   static boolean isLoading(final ContextWrapper context) {
      final PlaylistStatus  status = readStatus(context);
      // EXPANDING also counts, so this stays true from the start of a LOAD or EXPAND until its
      // outcome status is set.
      return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
   }

   /**
    * Answer {@code true} if the status of this service is {@code SAVING} or {@code EXPANDING}
    * <p>
    * @param context  a {@code ContextWrapper}
    * @return {@code true} if saving or expanding
    */
   static boolean isSaving(final ContextWrapper context) {
      final PlaylistStatus  status = readStatus(context);
      // EXPANDING counts as saving because an EXPAND with the save flag ends in savePlaylist.
      return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
   }

   /**
    * Attempt to save an expanded {@code Playlist}
    * <p>
    * @param playlist  the {@code Playlist} to save
    * @param fileName  the name of the file in which to save the playlist
    */
   private void savePlaylist(final Playlist playlist, final String fileName) {
      // These checks run before the store is replaced, so a rejected save leaves the previous
      // store in the field.
      if ((playlist == null) || (fileName == null) || "".equals(fileName)) {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(fileName, null);
      } else {
         setStatus(PlaylistStatus.SAVING);
         // The new store is kept in the field where onDestroy sees it. onDestroy does not cancel
         // it while the status is SAVING.
         store = new PlaylistStore(playlist);
         if (store != null) {
            try {
               // SAVED and the broadcast follow only a save that returned without an IOException.
               store.save(this, fileName);
               setStatus(PlaylistStatus.SAVED);
               final Intent saveIntent = new Intent();
               saveIntent.setAction(PLAYLIST_SAVED_ACTION);
               saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
               saveIntent.putExtra(EXTRA_FILENAME, fileName);
               sendBroadcast(saveIntent);
            } catch (IOException e) {
               e.printStackTrace();
               setStatus(PlaylistStatus.ERROR_SAVING);
               broadcastError(fileName, null);
            }
         }
      }
   }

   /**
    * Set the current status of this service
    * <p>
    * @param status  the current status
    */
   private void setStatus(final PlaylistStatus status) {
      // The field is set first because broadcastError and the not-loaded broadcast read it.
      // Callers must therefore set the status before broadcasting.
      this.status = status;
      final SharedPreferences           prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
      if (prefs != null) {
         final SharedPreferences.Editor     prefsEditor = prefs.edit();
         if (prefsEditor != null) {
            prefsEditor.putString(STATUS, status.name());
            // commit writes synchronously on this worker thread, so readStatus in another
            // component sees the new status once this returns.
            prefsEditor.commit();
         }
      }
   }

   /**
    * Broadcast an error
    * <p>
    * @param fileName    the name of the playlist file
    * @param playlistId  the playlist id
    */
   private void broadcastError(final String fileName, final String playlistId) {
      final Intent errorIntent = new Intent();
      errorIntent.setAction(ERROR_ACTION);
      errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // Receivers learn the cause from the status name. The file name and id extras are added only
      // when non-null.
      errorIntent.putExtra(EXTRA_STATUS, status.name());
      if (fileName != null) {
         errorIntent.putExtra(EXTRA_FILENAME, fileName);
      }
      if (playlistId != null) {
         errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      sendBroadcast(errorIntent);
   }

   @Override
   public void onDestroy() {
      // stop store and expander if they are alive
      if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isRunning() || store.isPending())) {
         // A store is not cancelled from here while the status is SAVING, so a save under way is
         // not interrupted.
         store.state = TaskState.CANCELLED;
      }
      if ((expander != null) && (expander.isRunning() || expander.isPending())) {
         expander.cancel();
      }
      super.onDestroy();
   }

   @Override
   public int onStartCommand(final Intent intent, final int flags, final int startId) {
      if (intent != null) {
         final String       action = intent.getAction();
         if (ACTION_CANCEL.equals(action)) {
            // This runs on the main thread, outside the worker's queue, so it reaches a load or
            // expansion already in progress. No code in this class clears the flag.
            cancelled = true;
            if (store != null) {
               store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
               expander.cancel();
            }
            stopSelf();
         }
      }
      // The super call still queues the intent, so CANCEL also reaches onHandleIntent, where it
      // does nothing.
      return super.onStartCommand(intent, flags, startId);
   }

   @Override
   public void onCreate() {
      super.onCreate();
   }

   public Audio77168_PlaylistManager() {
      // The name is given to the worker thread that runs onHandleIntent.
      super("Audio77168_PlaylistManager");
   }
}
