/*
 * Keeps a map of cache entries keyed by source URL and serves lookups and updates on it by
 * forwarding the PlaylistLoader calls to that map. Work runs through three helper services started
 * by intent: a file downloader, a cache saver and a cache loader. Their result broadcasts come
 * back to three receivers registered in onCreate, which update entry state and send AudioCache
 * broadcasts to the rest of the app. Save and load are chained: requestPlayback records a
 * pendingFile and saves the current map first, and the saver receiver starts that load once the
 * save ends in any way. The cache field is null after onDestroy, so the interface methods check it
 * before use.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Requests come in two ways: as intents handled by onStartCommand, or as direct calls from a
 * client bound through ServiceBinder.
 */
public class AudioCacheService extends Service implements PlaylistLoader {

    /**
     * The current entry map. The constructor creates it, a LOADED broadcast replaces it whole with
     * the map parcelled by the loader, and onDestroy sets it to null.
     */
    PlaylistLoader cache;

    private final Handler handler = new Handler();

    /**
     * Each receiver is created and registered in onCreate only while its field is null, then
     * unregistered and nulled in onDestroy, so a receiver is never registered twice.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    /**
     * The client listener stored by setListener; the map itself gets a CacheChangeListener in
     * onCreate instead.
     */
    CacheListener listener;

    /**
     * loadedFile names the file the current map came from and is set only on a matching LOADED
     * broadcast. While it is empty, requestPlayback loads without saving first, and onDestroy
     * saves nothing because saveCache ignores empty names. pendingFile holds the file to load once
     * the save in flight finishes.
     */
    String loadedFile = "";
    String pendingFile = "";

    /**
     * savingFile and loadingFile hold the names of the save and load in flight. They let saveCache
     * and loadCache skip a repeat request for the same name, and let the receivers ignore
     * broadcasts about any other name.
     */
    boolean saving;
    boolean loading;

    String savingFile;
    String loadingFile;

    /**
     * Creating the map here lets the interface methods work before onCreate runs.
     */
    public AudioCacheService() {
        cache = new AudioCacheMap();
    }

    @Override
    final public boolean isDownloaded(String cacheUrl) {
        // With no map, each getter returns a neutral value: false, CacheState.NONE, an empty
        // string or CacheItem.empty().
        return cache != null && cache.isDownloaded(cacheUrl);
    }

    @Override
    final public CacheState getStatus(String cacheUrl) {
        return cache == null ? CacheState.NONE : cache.getStatus(cacheUrl);
    }

    @Override
    final public String getCacheDirPath() {
        return cache == null ? "" : cache.getCacheDirPath();
    }

    @Override
    final public String getFilePath(String cacheUrl) {
        return cache == null ? "" : cache.getFilePath(cacheUrl);
    }

    @Override
    final public CacheItem getItem(String cacheUrl) {
        return cache == null ? CacheItem.empty() : cache.getItem(cacheUrl);
    }

    @Override
    final public String getFileName(String cacheUrl) {
        return cache == null ? "" : cache.getFileName(cacheUrl);

    }

    @Override
    final public String createFilePath(String cacheUrl) {
        return cache == null ? "" : cache.createFilePath(cacheUrl);
    }

    @Override
    final public boolean contains(String cacheUrl) {
        return cache != null && cache.contains(cacheUrl);
    }

    @Override
    final public void setStatus(String cacheUrl, CacheState status) {
        // With no map, the setters do nothing, so updates that arrive after onDestroy are silently
        // lost.
        if (cache != null) {
            cache.setStatus(cacheUrl, status);
        }
    }

    @Override
    final public void setAvailable(String cacheUrl, boolean available) {
        if (cache != null) {
            cache.setAvailable(cacheUrl, available);
        }
    }

    @Override
    final public void setFilePath(String cacheUrl, String filePath) {
        if (cache != null) {
            cache.setFilePath(cacheUrl, filePath);
        }
    }

    @Override
    final public void setProgressStatus(String cacheUrl, int progress, CacheState status) {
        if (cache != null) {
            cache.setProgressStatus(cacheUrl, progress, status);
        }
    }

    @Override
    final public void setProgress(String cacheUrl, int progress) {
        if (cache != null) {
            cache.setProgress(cacheUrl, progress);
        }
    }

    @Override
    final public void setListener(CacheListener l) {
        listener = l;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh ServiceBinder that wraps this instance.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Allow clients to rebind.
        return true;
    }

    @Override
    public void onCreate() {
        // AudioCacheMap.EMPTY is treated like a missing map and replaced, so the listener below is
        // never attached to that shared instance.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }

        cache.setListener(new CacheChangeListener(this));

        if (downloaderReceiver == null) {
            // The filter lists the four FileDownloader outcomes that FileDownloaderReceiver tells
            // apart.
            IntentFilter intentFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.lanrera.fullmp3.tatadev.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.lanrera.fullmp3.tatadev.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.lanrera.fullmp3.tatadev.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, intentFilter);
        }
        if (saverReceiver == null) {
            // Registering resets the saving state, so a save that started before a restart cannot
            // block a new save of the same name.
            IntentFilter intentFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.lanrera.fullmp3.tatadev.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.lanrera.fullmp3.tatadev.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                saving = false;
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            // Registering resets the loading state for the same reason, so loadCache accepts any
            // name again.
            IntentFilter intentFilter = new IntentFilter("com.lanrera.fullmp3.tatadev.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.lanrera.fullmp3.tatadev.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.lanrera.fullmp3.tatadev.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * From API 33 the flag overload is used with RECEIVER_NOT_EXPORTED, so broadcasts from other
     * apps do not reach these receivers. Below that level the plain two-argument form is used.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered before cache is nulled below, because their onReceive
        // code dereferences service.cache without a null check.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // This must run while cache is still set, since saveCache does nothing when the map is
        // null. savingFile was just cleared, so the repeat-name check cannot skip this final save.
        // The map goes into the intent, so the saver can write it after this service is gone.
        saveCache(loadedFile);

        // The listener is detached before the reference is dropped.
        if (cache != null) cache.setListener(null);
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Commands are chosen by intent action. Every path returns START_NOT_STICKY, so the system
        // does not restart the service with these commands after it is killed.
        final String action = intent.getAction();

        // START only makes sure the service exists, which runs onCreate and registers the
        // receivers.
        if (action.equals("com.lanrera.fullmp3.tatadev.AudioCache.action.START")) {
            return START_NOT_STICKY;
        }

        if (action.equals("com.lanrera.fullmp3.tatadev.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to the default cache file name.
            // LOAD_CACHE below does the same.
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.lanrera.fullmp3.tatadev_cache.dat";
            }
            saveCache(fileName);
        }
        else if (action.equals("com.lanrera.fullmp3.tatadev.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.lanrera.fullmp3.tatadev_cache.dat";
            }
            loadCache(fileName);
        }
        else if (action.equals("com.lanrera.fullmp3.tatadev.AudioCache.action.SET_ITEM")) {
            // Nothing to do for this action.
        }
        else if (action.equals("com.lanrera.fullmp3.tatadev.AudioCache.action.DOWNLOAD")) {
            String fileUrl = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI");
            // Both flags default to false when the extra is absent. The boolean result of
            // download, and of deleteCachedFile below, is not passed back to the sender.
            boolean force = intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
            download(fileUrl, force, autoplay);
        }
        else if (action.equals("com.lanrera.fullmp3.tatadev.AudioCache.action.DELETE")) {
            String fileUrl = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI");
            deleteCachedFile(fileUrl);
        }

        return START_NOT_STICKY;
    }

    /**
     * Switches the map to the given cache file. With nothing loaded yet, it loads the file
     * directly. With "a.dat" loaded and "b.dat" requested, it sets pendingFile to "b.dat" and
     * saves "a.dat"; the SAVED, CANCELLED or ERROR broadcast for "a.dat" then loads "b.dat".
     * Asking again for "a.dat" only clears any pending switch. An empty or null name is ignored.
     */
    public final void requestPlayback(String fileName)
    {
        if (fileName == null || fileName.length() <= 0) {
            return;
        }

        if (loadedFile == null || loadedFile.length() == 0) {
            loadCache(fileName);
        }
        else {
            // Save the current cache first; the pending file is loaded once saving ends.
            if (!fileName.equals(loadedFile)) {
                pendingFile = fileName;
                saveCache(loadedFile);
            }
            else {
                pendingFile = "";
            }
        }

    }

    /**
     * Starts AudioCacheLoader for the named file unless that same name is already loading. It does
     * nothing for an empty name or when the map is gone. The new map is installed only when the
     * matching LOADED broadcast arrives.
     */
    final void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (cache != null && !fileName.equals(loadingFile)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME", fileName);
                loading = true;
                loadingFile = fileName;
                startService(intent);
                // Clearing pendingFile here keeps a later save completion from loading this file a
                // second time.
                if (fileName.equals(pendingFile)) {
                    pendingFile = "";
                }
            }
        }
    }

    /**
     * Starts AudioCacheSaver with the whole map parcelled into the intent. The cast means cache
     * must be an AudioCacheMap when this runs. A second request for the name already being saved
     * is dropped until that save reports back.
     */
    private void saveCache(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (cache != null && !fileName.equals(savingFile)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME", fileName);
                saving = true;
                savingFile = fileName;
                startService(intent);
            }
        }
    }

    /**
     * Sends CANCEL to FileDownloader only when the entry is DOWNLOADING. Entries in QUEUED or any
     * other state are left alone. The resulting CANCELLED broadcast is handled by
     * FileDownloaderReceiver.
     */
    public final void cancelDownload(String fromUri) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) {
            return;
        }

        CacheState status = cache.getStatus(fromUri);

        if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
            Intent intent = new Intent("com.lanrera.fullmp3.tatadev.FileDownloader.action.CANCEL",
                    null, getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", fromUri);
            startService(intent);
        }
    }

    /**
     * Returns false when the map is gone, the URL is empty, ConnectivityUtils reports no
     * connection, or the entry is not downloaded. Otherwise it returns true, even when nothing is
     * removed because the stored path is empty. If the file exists, the work is handed to an async
     * CacheVerifyTask whose callback carries the URL and path. If the file is missing, the entry
     * is marked unavailable and READY at once.
     */
    public final boolean deleteCachedFile(String cacheUrl) {
        if (cache == null
                || cacheUrl == null
                || cacheUrl.length() <= 0
                || !ConnectivityUtils.isAvailable()) {
            return false;
        }

        if (!cache.isDownloaded(cacheUrl)) {
            return false;
        }

        String filePath = cache.getFilePath(cacheUrl);
        if (filePath == null || filePath.length() <= 0) {
            return true;
        }

        File file = new File(filePath);
        if (file.exists()) {
            CacheVerifyTask cacheVerifyTask = new CacheVerifyTask(new VerifyCallback(this, cacheUrl, filePath));
            cacheVerifyTask.execute(filePath);
        }
        else {
            cache.setAvailable(cacheUrl, false);
            cache.setStatus(cacheUrl, CacheState.READY);
        }

        return true;
    }

    /**
     * Returns true when the cached file is reused or a download is started. It returns false when
     * the map is gone, the URL is empty, or there is no connection for a needed download.
     */
    public final boolean download(String fromUri, boolean overwriteCache, boolean autoplay) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) {
            return false;
        }

        // Without overwrite, an entry marked downloaded whose file still exists is reported as
        // ALREADY_IN_CACHE with its path and the autoplay flag, with no network use. If the entry
        // is marked downloaded but its file is gone, the code falls through and downloads again.
        if (!overwriteCache) {
            // Use the cache version if it already exists
            if (cache.isDownloaded(fromUri)) {
                String filePath = cache.getFilePath(fromUri);
                File file = new File(filePath);
                if (file.exists()) {
                    cache.setStatus(fromUri, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", fromUri);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TO_PATH", filePath);
                    intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    return true;
                }
            }
        }

        // The connection is checked only after the cache lookup, so cached files can still be
        // served offline.
        if (!ConnectivityUtils.isAvailable()) {
            return false;
        }

        // QUEUED is set before the downloader starts, so a cancelDownload made before the first
        // DOWNLOADING broadcast sends no cancel.
        cache.setStatus(fromUri, CacheState.QUEUED);

        // Create the cache directory.
        File cacheDir = new File(cache.getCacheDirPath());
        // The result of mkdirs is not checked; a directory that already exists is fine.
        cacheDir.mkdirs();

        // The new path is stored on the entry before the intent is built, and TO_PATH reads it
        // back from the map.
        String cachePath = cache.createFilePath(fromUri);

        cache.setFilePath(fromUri, cachePath);

        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", fromUri);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TO_PATH", cache.getFilePath(fromUri));
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", autoplay);
        // The downloader always gets OVERWRITE false; overwriteCache only decides, above, whether
        // the cached copy is reused.
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.OVERWRITE", false);

        ArrayList<String> blacklist= new ArrayList<String>();
        blacklist.add("text/html");

        intent.putStringArrayListExtra("com.lanrera.fullmp3.tatadev.extra.UNACCEPTABLE_MIME_TYPES", blacklist);
        startService(intent);
        return true;
    }

    /**
     * The AudioCache broadcasts below are sent with CATEGORY_DEFAULT and no target component or
     * package. Results are reported with FROM_URI and TO_PATH extras.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", fromUri);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TO_PATH", toPath);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", fromUri);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", fromUri);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * The status travels as its enum name under STATUS, and the URL travels under FILE, not
     * FROM_URI.
     */
    final void broadcastStatusChange(String fromUri, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.STATUS", status.name());
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    /**
     * Three methods share the ERROR action. This one sends an empty FILE, broadcastErrorMessage
     * adds ERROR_MESSAGE, and broadcastFileError sends only the name.
     */
    final void broadcastError(){
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fileName, String error) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE", error);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    final void broadcastFileError(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.lanrera.fullmp3.tatadev.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    /**
     * Turns FileDownloader broadcasts into entry state changes. URLs that are not already in the
     * map are ignored.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // This check is a separate if from the chain below. The actions differ, so at most one
            // branch runs.
            if ("com.lanrera.fullmp3.tatadev.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (service.cache.contains(fromUri)) {
                        String toPath = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.TO_PATH");
                        service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                        service.broadcastDownloading(fromUri, toPath);
                    }
                }
            }

            if ("com.lanrera.fullmp3.tatadev.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (service.cache.contains(fromUri)) {
                        String toPath = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.TO_PATH");
                        // The entry is marked available before its status becomes DOWNLOADED, so a
                        // listener that reacts to the status sees the file as usable.
                        service.cache.setAvailable(fromUri, true);
                        service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false);
                        service.broadcastDownloaded(fromUri, toPath, autoplay);
                    }
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (service.cache.contains(fromUri)) {
                        // A cancellation changes only the status; no AudioCache broadcast is sent.
                        service.cache.setStatus(fromUri, CacheState.CANCELLED);
                    }
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (service.cache.contains(fromUri)) {
                        service.cache.setStatus(fromUri, CacheState.ERROR);
                        String error = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                        // With a message, the error broadcast carries the URL. Without one,
                        // broadcastError sends an empty FILE, so the URL is not reported.
                        if (error != null && error.length() > 0) {
                            service.broadcastErrorMessage(fromUri, error);
                        }
                        else {
                            service.broadcastError();
                        }
                    }

                }

            }
        }
    }

    /**
     * Ends a save started by saveCache. Only broadcasts whose FILENAME equals savingFile are
     * handled.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.lanrera.fullmp3.tatadev.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME");
                // Saved, cancelled and failed saves all clear the saving state and then start the
                // pending load. A save that fails still lets the requested playback switch go
                // ahead. savingFile is cleared before loadCache runs, so a later save is not
                // blocked.
                if (fileName != null && fileName.equals(service.savingFile)) {
                    service.broadcastSaved(fileName);
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFile)) {
                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFile)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Ends a load started by loadCache. Only broadcasts whose FILENAME equals loadingFile are
     * handled.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.lanrera.fullmp3.tatadev.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFile)) {
                    // The loaded map replaces the current one whole, and loadedFile is updated, so
                    // the next requestPlayback or onDestroy saves under this name.
                    service.loadedFile = fileName;
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.lanrera.fullmp3.tatadev.extra.AUDIO_CACHE");

                    if (fileName.equals(service.pendingFile)) {
                        service.pendingFile = "";
                    }

                    // The new map gets its own listener, since the listener set in onCreate stayed
                    // on the replaced map.
                    service.cache.setListener(new CacheMapListener(this));

                    service.broadcastLoaded(fileName);
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME");
                // A cancelled or failed load keeps the old map and loadedFile, and only clears the
                // loading state.
                if (fileName != null && fileName.equals(service.loadingFile)) {
                    service.broadcastCancelled(fileName);
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFile)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
        }
    }
}
