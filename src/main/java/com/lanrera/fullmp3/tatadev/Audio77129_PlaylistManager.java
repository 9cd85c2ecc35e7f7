/*
 * Runs playlist load, save and expand requests one at a time in the background and reports each
 * outcome by broadcast. Callers start the service with an ACTION_* intent. onStartCommand catches
 * ACTION_CANCEL as it arrives and marks the running store or expander, while onHandleIntent
 * dispatches the other actions. Each step records a PlaylistStatus through setStatus, which also
 * writes it to private shared preferences so other components can poll it through readStatus and
 * the is* helpers. A loaded or expanded playlist is kept in the static currentPlaylist, which the
 * save and expand actions read, so they need a successful load or a setCurrentPlaylist call first.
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
 * As an IntentService, the base class queues intents and hands them to onHandleIntent on one
 * worker thread, so each request finishes before the next starts. onStartCommand and onDestroy run
 * on the main thread, which is why the fields they share with the worker are volatile.
 */
public class Audio77129_PlaylistManager extends IntentService
{
    ////////////////////////////////////////////////////////////////////////////
    //
    // public actions
    //
    ////////////////////////////////////////////////////////////////////////////

    // Actions that other code can use:
    // 1. Can be used as constants in intents that are sent to
    //    PlaylistManager to initiate an action/task.
    // 2. Can be used as constants in intent filters to listen for
    //    broadcasts from PlaylistManager in Activities, etc.

    public static final String ACTION_LOAD =
            "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
            "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
            "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
            "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Error broadcasts always carry EXTRA_STATUS with the status name current at send time, plus
     * EXTRA_FILENAME or EXTRA_PLAYLIST_ID only when the sender has a non-null value for it.
     */
    public static final String BROADCAST_ERROR =
            "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long. When absent, the load uses one day (86,400,000 ms), and zero or a negative
     * value turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This and the next three extras are resource IDs of string arrays read by the expand action.
     * A missing extra becomes 0, which is not a valid resource ID, so getStringArray needs all
     * four to be supplied.
     */
    public static final String EXTRA_FILES_RES_ID =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * When set, the expanded playlist is saved to EXTRA_FILENAME after the EXPANDED broadcast, and
     * that save sends its own SAVED or ERROR broadcast.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * setStatus writes to this preference file and readStatus reads from it, so a status set by
     * the worker can be read from any Context of the app.
     */
    private static final String SHARED_PREFS =
            "com.lanrera.fullmp3.tatadev.Audio77129.PlaylistManager";
    private static final String SHARED_PREFS_STATUS = "STATUS";

    ////////////////////////////////////////////////////////////////////////////
    //
    // internal (private) members
    //
    ////////////////////////////////////////////////////////////////////////////

    private static Playlist currentPlaylist = null;
    /**
     * Mirrors the last value passed to setStatus. onDestroy and broadcastError read this field,
     * not the preference copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the store created by the latest load or save. onStartCommand and onDestroy mark it
     * cancelled from the main thread while the worker may still be using it.
     */
    private volatile PlaylistStore storage;
    /**
     * Holds the expander from the latest expand and is not cleared afterwards, so a later load's
     * cancellation check still consults it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by an ACTION_CANCEL in onStartCommand and never reset for this instance, so later
     * loads with a filename and expands with a current playlist report cancellation instead of
     * their result.
     */
    private volatile boolean cancelled;

    ///////////////////////////////////////////////////////////////////////////
    //
    // public static interface
    //
    ///////////////////////////////////////////////////////////////////////////

    // The following methods implement a public interface that can be used
    // by components such as Activities, Fragments etc. who need to know
    // PlaylistManager's current state.

    static PlaylistStatus readStatus(ContextWrapper context)
    {
        // UNKNOWN is returned until setStatus has stored a value at least once.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = null;

        settings = context.getSharedPreferences(
                SHARED_PREFS, Context.MODE_PRIVATE);

        if (settings != null && settings.contains(SHARED_PREFS_STATUS))
        {
            // The default given to getString is unused because contains() was checked first. A
            // stored string that is not an enum constant name makes valueOf throw
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(settings.getString(
                    SHARED_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isLoading(ContextWrapper context)
    {
        // EXPANDING counts as loading here and also as saving in isSaving, so during an expand
        // both helpers return true.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist()
    {
        // Static, so the playlist outlives this service instance and stays readable in the same
        // process after the service stops. It is set by a successful load or expand and by
        // setCurrentPlaylist.
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        // Lets a caller supply the playlist that a later ACTION_SAVE writes or ACTION_EXPAND
        // extends, without first loading it from a file.
        currentPlaylist = playlist;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // constructors
    //
    ///////////////////////////////////////////////////////////////////////////

    public Audio77129_PlaylistManager()
    {
        // The base class uses this string to name its worker thread.
        super("Audio77129_PlaylistManager");
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // private (instance) methods
    //
    ///////////////////////////////////////////////////////////////////////////

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        // Returns null when the read is cancelled, fails, is stale or throws. Status is then
        // STALE, NOT_FOUND or ERROR_LOADING (also for a failed read), or stays LOADING for a
        // cancelled read.
        Playlist playlist = null;

        // A new store is created for each load and kept in the field so a cancel that arrives
        // during readHeader can mark it.
        storage = new PlaylistStore();
        if (storage != null)
        {
            try
            {
                // The time is taken before reading, so the age is measured from when the load
                // began. For example, a stored timestamp 3,600,000 below checkpoint gives
                // loadTimeMillis 3,600,000, which is fresh under the 86,400,000 default.
                long checkpoint = System.currentTimeMillis();

                storage.readHeader(this, filename);

                if (!storage.isCancelled() && !storage.isFailed())
                {
                    // Negative when the stored timestamp is later than checkpoint. Such a file
                    // counts as stale unless maxAgeMillisecs is not positive.
                    long loadTimeMillis = checkpoint - storage.timestamp;

                    // If maxAgeMillisecs is not positive, skip staleness check.
                    if (maxAgeMillisecs <= 0 ||
                            (loadTimeMillis >= 0 && loadTimeMillis <= maxAgeMillisecs))
                    {
                        // readPlaylist is only called after the age check passes. A stale file
                        // stops after readHeader.
                        playlist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (storage.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // before the IOException one for a missing file to report NOT_FOUND rather than
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist (nothing current) or a null or empty filename skips the write and falls
        // through to the ERROR_SAVING report below.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            // Set again here because savePlaylist is also called from the expand path, where
            // status is still EXPANDED at this point.
            setStatus(PlaylistStatus.SAVING);
            // The store is built from the playlist and kept in the field. onDestroy sees status
            // SAVING and leaves it alone, but a cancel from onStartCommand still marks it.
            storage = new PlaylistStore(playlist);

            if (storage != null)
            {
                try
                {
                    storage.write(this, filename);

                    // saved ok, tell subscribers
                    setStatus(PlaylistStatus.SAVED);
                    // Status is already SAVED when receivers get this broadcast, so a receiver
                    // calling readStatus sees the same result.
                    Intent saved = new Intent();
                    saved.setAction(BROADCAST_PLAYLIST_SAVED);
                    saved.addCategory(Intent.CATEGORY_DEFAULT);
                    saved.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(saved);

                    // Only validation failures and IOException reach the shared error path below;
                    // other exceptions from write are not caught.
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Some error had occurred, tell subscribers about it using ERROR broadcast
        setStatus(PlaylistStatus.ERROR_SAVING);
        // setStatus runs first because broadcastError copies the status field into EXTRA_STATUS,
        // so the error carries ERROR_SAVING.
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status)
    {
        // This field is what broadcastError and onDestroy read. The preference copy written below
        // is what readStatus returns to other components.
        this.status = status;

        // Update preferences
        SharedPreferences settings = getSharedPreferences(
                SHARED_PREFS, Context.MODE_PRIVATE);

        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(SHARED_PREFS_STATUS, status.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before any broadcast that follows this call.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever setStatus last stored, so each caller sets the error status before
        // calling this method.
        error.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            { error.putExtra(EXTRA_FILENAME, filename); }
        if (playlistId != null)
            { error.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
        sendBroadcast(error);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // startService lifecycle override methods
    //
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // An active save is left to finish; any other pending or running
        // storage task is cancelled.
        if (status != PlaylistStatus.SAVING)
        {
            if (storage != null)
            {
                if (storage.isPending() || storage.isRunning())
                {
                    // The store is cancelled by assigning its state field directly, whereas the
                    // expander is cancelled through its cancel method.
                    storage.state = TaskState.CANCELLED;
                }
            }
        }

        // Cancel a pending or running expansion
        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
            { expander.cancel(); }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // handle incoming request to do work in background
        if (intent != null)
        {
            final String action = intent.getAction();

            // LOADING is written before the filename is checked, so isLoading briefly returns true
            // even for a request that is rejected below.
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);

                // A null or empty filename ends the load with ERROR_LOADING. broadcastError omits
                // EXTRA_FILENAME when it is null but includes an empty one.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    // On return, status is FRESH, STALE, NOT_FOUND, ERROR_LOADING, or still
                    // LOADING after a cancelled read. The branches below choose the broadcast.
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked before the result, so a cancel wins even when the
                    // read finished. The expander check uses whatever expander an earlier expand
                    // left in this instance.
                    if (cancelled ||
                        (storage != null && storage.isCancelled()) ||
                        (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        // loaded the playlist ok
                        if (playlist != null)
                        {
                            // tell subscribers
                            Intent loaded = new Intent();
                            loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before sendBroadcast, so receivers that
                            // call getCurrentPlaylist get the new playlist.
                            currentPlaylist = playlist;
                            loaded.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loaded);
                        }
                    }
                    else
                    {
                        // Covers stale, missing and unreadable files. For example, a file two days
                        // old under the one-day default leaves status STALE, and EXTRA_STATUS
                        // carries that value.
                        Intent notLoaded = new Intent();
                        notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Tell subscribers what the manager's current status is
                        notLoaded.putExtra(EXTRA_STATUS, status.name());
                        notLoaded.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notLoaded);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local so the whole expand works on one playlist even if
                // setCurrentPlaylist is called meanwhile.
                final Playlist playable = currentPlaylist;
                Playlist expanded = null;

                if (playable != null)
                {
                    final String playlistId = playable.getId();
                    // Each resource ID defaults to 0 when the extra is absent.
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a null filename with the flag set still
                    // requests a save, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            (!"".equals(filename) &&
                             intent.getBooleanExtra(
                                     EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel received before this request ran is reported without building
                    // anything. The return skips the result checks below.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playable.getId());
                        return;
                    }
                    else if (playable != null)
                    {
                        final Resources resources = getResources();

                        if (resources != null)
                        {
                            // Stored in the field before building so onStartCommand or onDestroy
                            // can call cancel on it while the chain runs.
                            expander = new PlaylistExpander(playable.getId(), playable.getName());

                            if (expander != null)
                            {
                                final String [] files =
                                        resources.getStringArray(filesResId);
                                final String [] titles =
                                        resources.getStringArray(titlesResId);
                                final String [] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                final String [] trackTypes =
                                        resources.getStringArray(trackTypesResId);

                                // The builder starts from the current playlist's flags, mode,
                                // position and tracks, then addTracks receives the four resource
                                // arrays. The built result, or the expander's cancelled state,
                                // decides the outcome below.
                                expanded = expander
                                        .with(playable.getFlags())
                                        .with(playable.getMode())
                                        .with(playable.getPosition())
                                        .withTracks(playable.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked before the result, so a cancelled build is reported as
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled())
                    {
                        // interrupted while expanding
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expanded != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Tell subscribers that the playlist was successfully expanded
                        if (expanded != null)
                        {
                            Intent loaded = new Intent();
                            loaded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers reading
                            // getCurrentPlaylist see the expanded playlist.
                            currentPlaylist = expanded;
                            loaded.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(loaded);
                        }

                        // The save runs after the EXPANDED broadcast. Subscribers see EXPANDED,
                        // then SAVED or ERROR, and the stored status ends as SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expanded, filename);
                        }
                    }
                    else
                    {
                        // something went wrong during expand, tell subscribers
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // something went wrong during expand, tell subscribers
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no current playlist there is no ID to report, so the error carries only
                    // the ERROR_EXPANDING status.
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // write the currentPlaylist model object to byte stream
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds. If nothing was loaded, expanded or set, it
                // is null and the save reports ERROR_SAVING. The cancelled flag is not consulted
                // here.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread as each intent arrives, so a cancel takes effect while the
        // worker is still inside an earlier request rather than waiting in the queue.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;

            if (storage != null)
            {
                // CANCELLED is assigned whatever state the store is in, including one that has
                // already finished.
                storage.state = TaskState.CANCELLED;
            }

            if (expander != null)
            {
                expander.cancel();
            }

            // stopSelf asks the system to stop the service, which leads to onDestroy.
            stopSelf();
        }
        // The cancel intent is still handed to the base class, which queues it, so it later
        // reaches the empty ACTION_CANCEL branch of onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
