package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's per-item SD flag and playback state into line
 * with the activity's playlist and the playback service. The returned flag tells onPostExecute
 * whether the list needs redrawing. The activity field must be set before execute.
 */
final class CacheSyncTask15 extends AsyncTask
{
  //-----------------------------------------------------------------------
  protected void onCancelled()
  {
  }

  //-----------------------------------------------------------------------
  protected Object doInBackground(Object[] params)
  {
    // Set only where a cache entry's SD flag or state is written. Queuing a download does not set
    // it, so a queue-only pass never redraws the list.
    boolean ssChanged = false;
    if ((activity.playlist != null) && (activity.audioCacheService != null))
    {
      // Read once per pass, so every item is judged against the same connectivity and
      // background-download setting.
      boolean connected = ConnectivityUtils.isNetworkAvailable();
      boolean downloadBg = ConnectivityUtils.isWifiConnected();
      if (activity.audioService != null)
      {
        // When the service holds a different list, currentItem is the empty item. Then no entry
        // matches, and every PLAYING or STREAMING entry gets stopped below.
        boolean currentItemSynced = activity.playlist.matches(activity.audioService.getPlaylist());
        AudioItem currentItem = currentItemSynced ? activity.audioService.getCurrentItem() : AudioItem.empty();

        // Walk through each item in the current playlist, and make sure
        //   the cache service matches.
        int nn = activity.playlist.size();
        for (int ii = 0; ii < nn; ++ii)
        {
          // Checked per item. A cancelled pass keeps the writes made so far, but onPostExecute
          // then skips the redraw.
          if (isCancelled()) break;

          AudioItem cur = activity.playlist.getItem(ii);
          if (cur == null) continue;

          String audioUrl = cur.getUri();
          boolean curItemMatch = AudioItem.isSame(cur, currentItem);
          if (activity.audioCacheService.contains(audioUrl))
          {
            // Item is in the cache service -- see if we need to update it.
            CacheItem curItem = activity.audioCacheService.getItem(audioUrl);

            // Clear it from the SD cache unless SD caching is allowed for it.
            if (curItem.isAvailable())
            {
              boolean userSdCaching = false;
              // Offline, SD caching is always dropped: isCached is only consulted when
              // connected.
              if (connected && Audio77170.isCached(activity, audioUrl))
              {
                userSdCaching = true;
              }
              if (!userSdCaching)
              {
                // Need to clear from SD cache.
                activity.audioCacheService.setAvailable(audioUrl, false);
                ssChanged = true;
              }
            }

            // Check what's going on with the download process.
            CacheState curState = curItem.getState();
            // Only QUEUED entries are handed to the downloader. Local files and non-downloadable
            // items stay QUEUED with nothing done.
            if (downloadBg && (curState == CacheState.QUEUED))
            {
              if (cur.isDownloadable() && !activity.audioCacheService.isDownloaded(audioUrl))
              {
                // Need to add this to the background download queue.
                activity.audioCacheService.download(cur.getUri(), false, false);
              }
            }
            else if ((curState == CacheState.PLAYING) || (curState == CacheState.STREAMING))
            {
              // Make sure the playback is stopped, if the user has switched
              //   to another current item in the playlist.
              if (!currentItemSynced || !curItemMatch)
              {
                // Need to stop any playback/stream activity.
                activity.audioCacheService.setStatus(audioUrl, CacheState.STOPPED);
                ssChanged = true;
              }
            }
          }

          // Runs even when contains was false above. It cannot undo the STOPPED write for this
          // item, because that write needs a mismatch and this branch needs a match.
          if (currentItemSynced && curItemMatch)
          {
            // This is the current item in the playlist, so make sure all of
            //   the playback state is synced with the cache service.
            if (activity.audioService.isPlaying())
            {
              // Streaming is only tested while playing. A service that is neither playing nor
              // paused writes no state.
              if (activity.audioService.isStreaming())
              {
                activity.audioCacheService.setStatus(audioUrl, CacheState.STREAMING);
                ssChanged = true;
              }
              else
              {
                activity.audioCacheService.setStatus(audioUrl, CacheState.PLAYING);
                ssChanged = true;
              }
            }
            else if (activity.audioService.isPaused())
            {
              activity.audioCacheService.setStatus(audioUrl, CacheState.PAUSED);
              ssChanged = true;
            }
          }
        }
      }
      else
      {
        // Check for qualifying items to clear from SD cache.
        int nn = activity.playlist.size();
        // Without a playback service only the SD cleanup runs; PLAYING, STREAMING and QUEUED
        // entries are left as they are.
        for (int ii = 0; ii < nn; ++ii)
        {
          if (isCancelled()) break;

          AudioItem cur = activity.playlist.getItem(ii);
          if (cur == null) continue;

          String audioUrl = cur.getUri();
          if (!activity.audioCacheService.contains(audioUrl)) continue;

          // Item is in the cache service -- see if we need to update it.
          CacheItem curItem = activity.audioCacheService.getItem(audioUrl);

          // Clear it from the SD cache unless SD caching is allowed for it.
          if (curItem.isAvailable())
          {
            boolean userSdCaching = false;
            if (connected && Audio77170.isCached(activity, audioUrl))
            {
              userSdCaching = true;
            }
            if (!userSdCaching)
            {
              // Need to clear from SD cache.
              activity.audioCacheService.setAvailable(audioUrl, false);
              ssChanged = true;
            }
          }
        }
      }
    }
    else
    {
      if (activity.playlist != null)
      {
        AudioCacheService cacheService = activity.audioCacheService;
      }
    }

    // The task is raw-typed, so the flag travels as an Object and onPostExecute casts it back.
    return new Boolean(ssChanged);
  }

  //-----------------------------------------------------------------------
  /*
   * Runs on the GUI thread
   */
  protected void onPostExecute(Object result)
  {
    Boolean ssChanged = (Boolean)result;
    // Cancellation suppresses the redraw even when the background pass already changed entries.
    if (!isCancelled())
    {
      if (ssChanged)
      {
        // Update the playlist adapter to reflect potential cache state change.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        // The adapter can be null before the list is set up.
        if (adapter != null) adapter.notifyDataSetChanged();
      }
    }
  }

  //-----------------------------------------------------------------------
  Audio77170 activity;
}
