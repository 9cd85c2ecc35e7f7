package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * doInBackground runs off the UI thread and dereferences activity, so activity must be assigned
 * before execute.
 */
final class Audio77145CacheSyncTask extends AsyncTask
{

    Audio77145CacheSyncTask()
    {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed.
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        if (activity.playlist != null && activity.audioCacheService != null)
        {
            // Network flags are read once per run, so every item is judged against the same
            // snapshot.
            boolean connected = ConnectivityUtils.isConnected();
            boolean downloadAllowed = ConnectivityUtils.isDownloadAllowed();
            if (activity.audioService != null)
            {
                // When the player holds another playlist, currentItem is AudioItem.empty(), so no
                // entry counts as current.
                boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // The loop stops early on cancel, and onPostExecute then drops the partial result.
                for (int k = 0; k < count && !isCancelled(); k++)
                {
                    AudioItem audioitem = activity.playlist.get(k);
                    if (audioitem == null)
                        continue;
                    String key = audioitem.getKey();
                    boolean isCurrent = audioitem.isSameAs(currentItem);
                    if (activity.audioCacheService.contains(key))
                    {
                        CacheItem cacheitem = activity.audioCacheService.get(key);
                        // A download flag is cleared when offline or when this key is not the one
                        // being played.
                        if (cacheitem.isDownloading() && (!connected || !Audio77145.isCurrentlyPlaying(activity, key)))
                        {
                            activity.audioCacheService.setDownloading(key, false);
                            changed = true;
                        }
                        CacheState state = cacheitem.getState();
                        // Queued items start downloading only when allowed, downloadable and not
                        // local. Otherwise a PLAYING or STREAMING state on a non-current item
                        // becomes STOPPED.
                        if (downloadAllowed && state == CacheState.QUEUED)
                        {
                            if (audioitem.isDownloadable() && !audioitem.getSource().isLocal())
                                activity.audioCacheService.download(audioitem.getKey(), false, false);
                        } else
                        if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                        {
                            activity.audioCacheService.setState(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item follows the player (STREAMING or PLAYING while playing,
                    // PAUSED when paused), even if absent from the cache. So changed is true on
                    // every run while it plays or pauses.
                    if (samePlaylist && isCurrent)
                    {
                        if (activity.audioService.isPlaying())
                        {
                            if (activity.audioService.isStreaming())
                            {
                                activity.audioCacheService.setState(key, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                activity.audioCacheService.setState(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if (activity.audioService.isPaused())
                        {
                            activity.audioCacheService.setState(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else
            {
                // Without a player, only stale download flags are cleared.
                int count = activity.playlist.size();
                changed = false;
                for (int k = 0; k < count && !isCancelled(); k++)
                {
                    AudioItem audioitem = activity.playlist.get(k);
                    if (audioitem == null)
                        continue;
                    String key = audioitem.getKey();
                    if (activity.audioCacheService.contains(key) && activity.audioCacheService.get(key).isDownloading() && (!connected || !Audio77145.isCurrentlyPlaying(activity, key)))
                    {
                        activity.audioCacheService.setDownloading(key, false);
                        changed = true;
                    }
                }
            }
        } else
        {
            changed = false;
        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    /**
     * Refreshes the list only for an uncancelled run that changed something and only when an
     * adapter exists.
     */
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        if (isCancelled())
            return;
        if (boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio77145 activity;
}
