/*
 * Runs playlist work on an IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file, EXPAND appends tracks from string-array resources to the loaded playlist, and
 * SAVE writes it back, each reporting its outcome as a broadcast. The static currentPlaylist is
 * the hand-off between these steps, so EXPAND and SAVE only succeed after a LOAD or a
 * setCurrentPlaylist call has filled it. Every status change is stored in private shared
 * preferences, so other components can poll progress through readStatus and the is* helpers.
 * CANCEL is handled on the main thread in onStartCommand, which sets flags that the worker-thread
 * code checks between steps.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77075_PlaylistManager extends IntentService {

    /**
     * Preference key under which setStatus stores the enum name and readStatus reads it back.
     */
    private static final String STATUS = "STATUS";
    /**
     * Static, so one playlist is shared by every instance of this service and by callers of the
     * accessors; a successful LOAD or EXPAND replaces it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status; broadcastError and the PLAYLIST_NOT_LOADED intent read
     * this field, so setStatus has to run before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onHandleIntent assigns these on the worker thread while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile PlaylistStore playlistStorage;
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and not cleared anywhere in this class, so once set, every later LOAD
     * or EXPAND on this instance reports cancellation.
     */
    private volatile boolean cancelled;

    public Audio77075_PlaylistManager() {
        super("Audio77075_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when it exists and is no older than maxAgeMillis. Otherwise
     * it returns null with status NOT_FOUND, STALE or ERROR_LOADING. If the store reports
     * cancelled, it returns null and leaves the status unchanged; failed sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // The store goes into the field before open runs, so a CANCEL arriving meanwhile can mark
        // it cancelled through onStartCommand.
        playlistStorage = new PlaylistStore();

        if (playlistStorage != null) {
            try {
                // The time is taken before open, so age is measured from the moment loading began.
                long now = System.currentTimeMillis();
                playlistStorage.open(this, filename);

                if (playlistStorage.isCancelled() || playlistStorage.hasFailed()) {
                    if (playlistStorage.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                long age = now - playlistStorage.savedAt;

                // A maxAgeMillis of zero or less turns the age check off. Example with the one-day
                // default of 86,400,000 ms: a file saved 25 hours ago has an age of 90,000,000 ms,
                // which exceeds the limit, so the result is STALE and nothing is read. A negative
                // age, meaning savedAt lies in the future, is also STALE.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistStorage.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status that any instance last persisted, using the same preferences file as
     * setStatus; returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.Audio77075.PlaylistManager", Context.MODE_PRIVATE);

        if (sharedPreferences != null && sharedPreferences.contains(STATUS)) {
            // valueOf needs the stored text to match a constant name exactly, which holds because
            // setStatus writes status.name().
            status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an ERROR
     * broadcast. Otherwise it writes through a new store and ends as SAVED with a PLAYLIST_SAVED
     * broadcast, or as ERROR_SAVING with an ERROR broadcast if the write throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the store here matters because onDestroy leaves the store alone while
            // status is SAVING, so a write in progress is not marked cancelled.
            playlistStorage = new PlaylistStore(playlist);

            if (playlistStorage == null) {
                return;
            }

            try {
                playlistStorage.write(this, filename);
                // SAVED is stored before the broadcast, so a receiver that calls readStatus sees
                // the finished state.
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.lanrera.fullmp3.tatadev.Audio77075.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit writes synchronously, so the stored status is already updated when the caller sends
     * its broadcast next.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.lanrera.fullmp3.tatadev.Audio77075.PlaylistManager", Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString(STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR action carrying the current status name; filename and playlistId extras are
     * added only when non-null, so receivers must allow for them to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.Audio77075.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        // EXPANDING counts as loading here and also as saving in isSaving, so both helpers return
        // true during an expand.
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unless a save is underway, a pending or running store is marked cancelled; a running
        // expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStorage != null) {
                if (playlistStorage.isPending() || playlistStorage.isRunning()) {
                    playlistStorage.state = TaskState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lanrera.fullmp3.tatadev.Audio77075.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                // With no MAX_AGE extra the limit is one day; sending zero or a negative value
                // accepts a file of any age.
                final long maxAge = intent.getLongExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        AlarmManager.INTERVAL_DAY);

                // A missing or empty filename fails before any store is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Load PlayList from file
                    final Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked before the result, so a playlist that did load is
                    // thrown away and currentPlaylist stays unchanged if CANCEL arrived meanwhile.
                    // An expander left from an earlier cancelled EXPAND on this instance also
                    // counts.
                    if ((cancelled) ||
                            (playlistStorage != null && playlistStorage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // Carries the status loadPlaylist left behind: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoadedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistNotLoadedIntent);
                    } else {
                        if (playlist != null) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77075.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast, so a receiver can
                            // fetch it with getCurrentPlaylist straight away.
                            setCurrentPlaylist(playlist);
                            playlistLoadedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    }
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77075.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = getCurrentPlaylist();
                String playlistId = null;

                Playlist newPlaylist = null;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                } else {
                    playlistId = playlist.getId();
                    // The four ids default to 0 when absent; each one is passed straight to
                    // getStringArray below.
                    final int filesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                    // True only when the extra is set and the filename is not empty; a null
                    // filename still passes here, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename) &&
                            intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.getId());
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the current playlist's id and name, so the
                            // expanded playlist keeps the same id in the PLAYLIST_EXPANDED
                            // broadcast. The chain copies the remaining fields and existing tracks
                            // before adding the resource arrays.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                newPlaylist = expander
                                    .setDescription(playlist.getDescription())
                                    .setVersion(playlist.getVersion())
                                    .setTimestamp(playlist.getTimestamp())
                                    .setTracks(playlist.getTracks())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancellation has already been reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                    } else if (newPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                    } else {
                        // If saving is requested, the status then moves on from EXPANDED through
                        // SAVING to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.lanrera.fullmp3.tatadev.Audio77075.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(newPlaylist);
                            playlistExpandedIntent.putExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                }
            } else if ("com.lanrera.fullmp3.tatadev.Audio77075.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever currentPlaylist holds at this moment; when it is null,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.lanrera.fullmp3.tatadev.Audio77075.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL takes effect at once even
        // while onHandleIntent is busy with another intent. The CANCEL intent is still passed to
        // super and reaches the empty branch in onHandleIntent.
        if (intent != null) {
            if ("com.lanrera.fullmp3.tatadev.Audio77075.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;

                if (playlistStorage != null) {
                    // The LOAD branch in onHandleIntent reads isCancelled on this store after
                    // loadPlaylist returns.
                    playlistStorage.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Asks the system to stop the service, after which onDestroy runs and cancels any
                // store or expander still pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
