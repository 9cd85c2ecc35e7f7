package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * A background pass that aligns each playlist item's cache availability and status with the
 * playback service. It returns TRUE when anything changed, so the list is redrawn.
 */
final class CacheSyncTask13 extends AsyncTask {

    CacheSyncTask13()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag;
        if(activity.playlist != null && activity.audioCacheService != null)
        {
            // Both checks are read once per run. A change during the loop is only seen on the next
            // run.
            boolean flag3 = ConnectivityUtils.isNetworkAvailable();
            boolean flag4 = ConnectivityUtils.isWifiConnected();
            if(activity.audioService != null)
            {
                // The service's current item is used for matching only when both playlists agree.
                boolean flag5 = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem audioitem;
                if(flag5)
                    audioitem = activity.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                int i = activity.playlist.size();
                flag = false;
                // isCancelled is checked on every iteration so a cancel stops the pass early. Null
                // items are skipped.
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = activity.playlist.getItem(j);
                    if(audioitem1 == null)
                        continue;
                    String s = audioitem1.getUri();
                    boolean flag8 = AudioItem.isSame(audioitem1, audioitem);
                    if(activity.audioCacheService.contains(s))
                    {
                        CacheItem cacheitem = activity.audioCacheService.getItem(s);
                        // An available entry is cleared unless the network is up and the item is
                        // pending.
                        if(cacheitem.isAvailable() && !(flag3 && activity.isTrackCached(s)))
                        {
                            activity.audioCacheService.setAvailable(s, false);
                            flag = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // A queued entry starts a download only when downloads are allowed, the
                        // item is remote and it has no local file yet.
                        if(flag4 && cachestate == CacheState.QUEUED)
                        {
                            if(audioitem1.isDownloadable() && !activity.audioCacheService.isDownloaded(s))
                                activity.audioCacheService.download(audioitem1.getUri(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag5 || !flag8))
                        {
                            // An entry still marked playing or streaming that is not the service's
                            // current item is reset to STOPPED.
                            activity.audioCacheService.setStatus(s, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // mark the item currently handled by the service
                    if(flag5 && flag8)
                    {
                        // If the service is neither playing nor paused, the status set above
                        // stays.
                        if(activity.audioService.isPlaying())
                        {
                            if(activity.audioService.isStreaming())
                            {
                                activity.audioCacheService.setStatus(s, CacheState.STREAMING);
                                flag = true;
                            } else
                            {
                                activity.audioCacheService.setStatus(s, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if(activity.audioService.isPaused())
                        {
                            activity.audioCacheService.setStatus(s, CacheState.PAUSED);
                            flag = true;
                        }
                    }
                }
            } else
            {
                // Without a playback service, only availability is updated. Status is left alone.
                int l = activity.playlist.size();
                flag = false;
                for(int i1 = 0; i1 < l && !isCancelled(); i1++)
                {
                    AudioItem audioitem2 = activity.playlist.getItem(i1);
                    if(audioitem2 != null)
                    {
                        String s1 = audioitem2.getUri();
                        if(activity.audioCacheService.contains(s1) && activity.audioCacheService.getItem(s1).isAvailable() && !(flag3 && activity.isTrackCached(s1)))
                        {
                            activity.audioCacheService.setAvailable(s1, false);
                            flag = true;
                        }
                    }
                }
            }
        } else
        {
            if(activity.playlist != null)
            {
                AudioCacheService audiocacheservice = activity.audioCacheService;
            }
            flag = false;
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task or an unchanged cache skips the redraw.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio77165 activity;
}
