/*
 * Handles playlist jobs sent as intents, loading from a file, expanding with resource tracks and
 * saving, one after another on the IntentService worker thread, and announces each result with a
 * broadcast. A load fills a PlaylistStore from a named file and publishes the playlist in the
 * static currentPlaylist only when it is recent enough. An expand feeds that playlist and four
 * string-array resources through a PlaylistExpander and may chain a save of the result. Status
 * moves through PlaylistStatus values kept both in a volatile field and in private
 * SharedPreferences, which static queries read without an instance. A cancel intent is acted on in
 * onStartCommand on the main thread by flagging the live store or expander.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77095_PlaylistManager extends IntentService 
{

    /**
     * SharedPreferences file name shared by setStatus and readStatus; if the two differed, the
     * static queries would find no status and return UNKNOWN.
     */
    private static final String PREF_KEY                 = "com.lanrera.fullmp3.tatadev.Audio77095.PlaylistManager";
    /**
     * The stored value is a PlaylistStatus name(), read back with valueOf, which throws for a
     * string that names no constant.
     */
    private static final String PREF_STATUS              = "STATUS";

	/**
     * An IntentService must always have a constructor that calls the super constructor.
     * The string supplied to the super constructor is used to give a name to the IntentService's
     * background thread.
     */
    public  Audio77095_PlaylistManager() 
    {
        super("Audio77095_PlaylistManager");
    }

    /**
     * Written true only by a cancel intent in onStartCommand and never reset in this class, so
     * every later load or expand on this instance ends as cancelled. It is volatile because it is
     * written on the main thread and read on the worker thread.
     */
    private volatile boolean        		cancelRequested;
    /**
     * Store used by the current load or save, replaced each time. It is volatile because
     * onStartCommand and onDestroy, on the main thread, change its state during worker-thread use.
     */
    private volatile PlaylistStore      	storage;
    /**
     * Stays set after an expand finishes, so later loads and expands also test whether this
     * earlier expander was cancelled.
     */
    private volatile PlaylistExpander   	expander;

    /**
     * Last value given to setStatus, starting at UNKNOWN. It feeds the STATUS extra of the error
     * and not-loaded broadcasts, and lets onDestroy spare a save in progress.
     */
    private volatile PlaylistStatus 		status = PlaylistStatus.UNKNOWN;
    
    // Allow other classes to retrieve the current playlist
    private static Playlist         		currentPlaylist;
    /**
     * Null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() 
    {
    	return currentPlaylist;
    }

    /**
     * Loads the playlist from the given file (if present).
     * @return The in-memory instance of the playlist, or null if it cannot be loaded from storage (or exceeds the maximum age).
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillisecs)
    {
        // Each load gets its own store, so its cancel and failure flags describe this load only;
        // onStartCommand can flag it through the field during the load.
        storage = new PlaylistStore();
        if (storage == null)
        {
            return null;
        }
        try
        {
            // Taken before load, so the age counts from the start of loading.
            long timestamp = System.currentTimeMillis();
            storage.load(this, filename);
            // A failed store ends in ERROR_LOADING. The caller tells cancellation apart through
            // storage.isCancelled().
            if (storage.isCancelled() || storage.hasFailed())
            {
                if (!storage.isCancelled())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            // Worked example with the 86,400,000 ms default: data saved 90,000,000 ms before the
            // timestamp is over the limit and becomes STALE, while data saved 1,000 ms before is
            // fresh. A maxAge of 0 or below disables the test.
            long age = timestamp - storage.savedAt;
            // Data older than the max age, or dated in the future, is stale and has to be rebuilt from scratch
            if ((maxAgeInMillisecs > 0) && ((age < 0) || (age > maxAgeInMillisecs)))
            {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            else
            {
                // FRESH is written only on this path, and the caller leaves it as the final status
                // of a good load.
                Playlist playlist = storage.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                return playlist;
            }
        }
        catch (FileNotFoundException e)
        {
            // Placed ahead of the IOException catch because FileNotFoundException extends it.
            // NOT_FOUND keeps an absent file apart from a read error in the not-loaded broadcast.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e)
        {
            e.printStackTrace();    // log
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }

    /**
     * Read the status of the playlist manager from shared prefs, without needing an instance of the class itself.
     * @param context Needed by the calling code to give access to shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        // UNKNOWN is returned when there is no preferences object or no status was ever written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(PREF_STATUS))
        {
            final String savedState = preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(savedState);
        }

        return status;
    }

    /**
     * Sets the global instance of the current playlist to be shared across any classes requiring it.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        // Lets another component provide the playlist that a later EXPAND or SAVE uses, without a
        // LOAD.
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // Without a playlist or with a null or empty name, nothing is written and control falls to
        // ERROR_SAVING; an expand chained without FILENAME lands there with null.
        final boolean isValid = (playlist != null) && (filename != null) && !("".equals(filename));

        if (isValid)
        {
            // Repeats the SAVING of a SAVE intent, but also covers saves chained from an expand,
            // and keeps onDestroy from cancelling this store mid-write.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(playlist);
            if (storage == null)
            {
                return;
            }
            try
            {
                storage.save(this, filename);
                // Reached only when save returned normally; an IOException skips SAVED and the
                // broadcast and falls to the error path.
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77095.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();    // log
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set before the write so broadcastError reports this status. commit writes
     * synchronously, so readStatus sees the value as soon as this returns; all callers here run on
     * the worker thread.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Callers must set the failure status first, because STATUS comes from the field. FILENAME and
     * PLAYLIST_ID are added only when non-null; an expand with no playlist sends STATUS alone.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77095.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Checks whether or not the current playlist manager is busy expanding.
     * @param context The context, needed for shared preferences.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        // These checks read the persisted status, so they show the last status written by any
        // instance of this service.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether or not the current playlist manager is busy actively loading or expanding the playlist.
     * @param context The context, needed for shared preferences.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Checks whether or not the current playlist manager is busy actively saving or expanding the playlist.
     * @param context The context, needed for shared preferences.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() 
    {
    	super.onCreate();
    }

    @Override
    public void onDestroy() 
    {
        // While SAVING, the store is left alone so its write is not marked cancelled; a pending or
        // running expander is cancelled in any status.
        if (status != PlaylistStatus.SAVING)
        {
            // Do last-ditch effort to cancel if still running.
            if ((storage != null) && (storage.isPending() || storage.isRunning()))
            {
                storage.state = TaskState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

    	super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) 
    {
    	// Called on the single worker thread for one intent at a time in arrival order, so a
    	// queued EXPAND sees the playlist of a LOAD queued before it.
    	if (intent != null) 
        {
            final String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77095.PlaylistManager.action.LOAD".equals(action)) 
            {
                // Written before the filename is validated, so isLoadingOrExpanding shows busy
                // from the start of handling.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                final long maxAge = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                final boolean isValid = (filename != null) && !("".equals(filename));
                if (isValid)
                {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Check for cancellation attempts during loading.
                    boolean cancelled = (cancelRequested || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled()));
                    // Cancellation comes first because a cancelled load returns null without any
                    // status; only this branch records CANCELLED_LOADING.
                    if (cancelled || (playlist == null))
                    {
                        if (cancelled)
                        {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        }
                        else
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77095.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced only on success and before the broadcast, so receivers read
                            // the new playlist; failed or cancelled loads keep the previous one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else
                {
                    // A missing or empty FILENAME gives ERROR_LOADING without creating a store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } 
            else if ("com.lanrera.fullmp3.tatadev.Audio77095.PlaylistManager.action.EXPAND".equals(action)) 
            {
                // Written first, so isExpanding shows busy throughout the build.
                setStatus(PlaylistStatus.EXPANDING);

                // Local copy, so every check below sees one object even if the static field
                // changes meanwhile.
                Playlist playlist = currentPlaylist;
                final boolean isValid = (playlist != null);

                if (isValid)
                {
                    // Saved before the build so cancel and error broadcasts still name the
                    // playlist when the result is null.
                    String playlistId   = playlist.getId();

                    // Missing extras give 0. Every ID must name a string array, because
                    // getStringArray throws Resources.NotFoundException for an ID it cannot
                    // resolve.
                    final int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // Worked cases: FILENAME "" makes this false. A missing FILENAME is null,
                    // passes the empty test, and leaves the flag to decide, after which
                    // savePlaylist rejects the null name with ERROR_SAVING.
                    final boolean saveAfterExpanding = (!("".equals(filename)) && intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    Resources resources = null;

                    // Check for cancellation attempts
                    if (cancelRequested)
                    {
                        // A cancel received before this expand began is reported here, and
                        // clearing playlist skips the build; no expander or resource is used.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            resources = getResources();
                            if (resources != null)
                            {
                                expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                                if (expander != null)
                                {
                                    final String[] files            = resources.getStringArray(filesResId);
                                    final String[] titles           = resources.getStringArray(titlesResId);
                                    final String[] descriptions     = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes       = resources.getStringArray(trackTypesResId);

                                    // The rebuilt playlist starts from the current description,
                                    // tracks, categories and settings, then the resource arrays
                                    // are appended as added tracks, and build() yields the
                                    // replacement.
                                    playlist = expander.setDescription(playlist.getDescription())
                                            .add(playlist.getTracks())
                                            .add(playlist.getCategories())
                                            .add(playlist.getSettings())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                                else
                                {
                                    playlist = null;
                                }
                            }
                            else
                            {
                                playlist = null;
                            }
                        }
                    }
                    // Without this test, the cleared playlist would reach the ERROR_EXPANDING
                    // branch and overwrite the cancelled status with a second error broadcast. An
                    // earlier expander, cancelled by the same cancel intent, would also make the
                    // next branch report the cancellation twice.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING)
                    {
                        // The cancellation has already been reported above.
                    }
                    else if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77095.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so receivers calling getCurrentPlaylist see the
                            // expanded playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);

                            if (saveAfterExpanding)
                            {
                                // Runs after EXPANDED is broadcast and moves the status on to
                                // SAVING, then to SAVED or ERROR_SAVING.
                                savePlaylist(playlist, filename);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else
                {
                    // Without a current playlist, the error broadcast carries STATUS only.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } 
            else if ("com.lanrera.fullmp3.tatadev.Audio77095.PlaylistManager.action.SAVE".equals(action)) 
            {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // Uses currentPlaylist as it stands; null before any load, expand or
                // setCurrentPlaylist, which ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } 
            else if ("com.lanrera.fullmp3.tatadev.Audio77095.PlaylistManager.action.CANCEL".equals(action)) 
            {
                // The Intent is not processed by the handler.  Instead, onStartCommand() catches the Cancel action by inspecting the Intent.
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        // Cancellation requests are handled here, on the main thread, so they take effect while an earlier intent is still being processed.
        if (intent != null) 
        {
            final String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77095.PlaylistManager.action.CANCEL".equals(action)) 
            {
                // The flag stops jobs that have not yet created their store or expander, while the
                // state change and cancel() reach those that have.
                cancelRequested = true;
                if (storage != null)
                {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
