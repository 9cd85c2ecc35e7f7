/*
 * Runs in the background for Audio77125 to match each playlist entry's cache record to
 * connectivity and to the audio service's playback, then refreshes the list. doInBackground goes
 * through activity.playlist in order. It marks entries unavailable when offline or when isCached
 * is false, downloads queued entries on Wi-Fi, stops stale playing or streaming entries, and sets
 * the current track's status. It returns whether any record changed, and onPostExecute uses that
 * to decide on notifyDataSetChanged. The activity field must be set before execute.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCleanupTaskAlt extends AsyncTask<Object, Object, Boolean>
{
    /**
     * Assigned by the caller, as there is no constructor; it supplies the playlist, both services
     * and the adapter.
     */
    Audio77125             activity;
    
    /**
     * Cancel needs no cleanup; AsyncTask skips onPostExecute after a cancel, so no refresh
     * happens.
     */
    @Override
    protected final void onCancelled()
    {
    }
    
    /** @return never {@code null} */
    @Override
    protected final Boolean doInBackground(Object[] params)
    {
        AudioItem         playedItem;
        String            playedId;
        boolean           isPlayedPlaying;
        CacheState        state;
        // Only availability and status writes set this; download requests do not.
        boolean           hasChanged = false;

        
        // Both the playlist and the cache service are needed; otherwise the result is false.
        if (activity.playlist != null && activity.audioCacheService != null)
        {
            // Read once per pass; a network change mid-loop takes effect on the next execution.
            final boolean hasConnectivity = ConnectivityUtils.isNetworkAvailable();
            final boolean cacheBackground = ConnectivityUtils.isWifiConnected();
            
            if (activity.audioService != null)
            {
                // Status updates for the current track need the service to be playing this
                // playlist; otherwise playedItem is AudioItem.empty() and isPlayedPlaying is
                // false.
                isPlayedPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
                
                if (isPlayedPlaying)
                    playedItem = activity.audioService.getCurrentItem();
                else
                    playedItem = AudioItem.empty();
                
                // Each iteration checks isCancelled, so cancelling stops the loop but keeps
                // earlier writes; len is fixed at the start.
                for (int i = 0, len = activity.playlist.size(); i < len && !isCancelled(); ++i)
                {
                    final AudioItem item = activity.playlist.getItem(i);
                    
                    if (item == null)
                        continue;
                    
                    // The URI keys the cache record for this entry.
                    playedId = item.getUri();
                    final boolean isPlayedItem = AudioItem.isSame(item, playedItem);
                    
                    if (activity.audioCacheService.contains(playedId))
                    {
                        final CacheItem cacheItem = activity.audioCacheService.getItem(playedId);
                        
                        // deactivate it unless connected and the track is still active
                        if (cacheItem.isAvailable())
                        {
                            // Offline, or isCached false, makes an available entry unavailable;
                            // with no network, every available entry is cleared.
                            if (!hasConnectivity || !activity.isCached(playedId))
                            {
                                activity.audioCacheService.setAvailable(playedId, false);
                                hasChanged = true;
                            }
                        }
                        
                        state = cacheItem.getState();
                        
                        // drop queued entries whose location is missing,
                        // stop entries left playing or streaming that are not the current track
                        if (cacheBackground && state == CacheState.QUEUED)
                        {
                            // Queued, downloadable, not-yet-downloaded entries start a download
                            // only on Wi-Fi. The else-if means a queued entry on Wi-Fi never
                            // reaches the stop check.
                            if (item.isDownloadable() && !activity.audioCacheService.isDownloaded(playedId))
                                activity.audioCacheService.download(item.getUri(), false, false);
                        }
                        else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                            (!isPlayedPlaying || !isPlayedItem))
                        {
                            // A playing or streaming record is stopped unless it is the current
                            // item of the playlist the service is playing.
                            activity.audioCacheService.setStatus(playedId, CacheState.STOPPED);
                            hasChanged = true;
                        }
                    }
                    
                    // For the current item: playing and streaming gives STREAMING, playing alone
                    // gives PLAYING, paused gives PAUSED, and other states change nothing. This
                    // block runs whether or not the cache held a record for the URI.
                    if (isPlayedPlaying && isPlayedItem)
                    {
                        if (activity.audioService.isPlaying())
                        {
                            if (activity.audioService.isStreaming())
                            {
                                activity.audioCacheService.setStatus(playedId, CacheState.STREAMING);
                                hasChanged = true;
                            }
                            else
                            {
                                activity.audioCacheService.setStatus(playedId, CacheState.PLAYING);
                                hasChanged = true;
                            }
                        }
                        else if (activity.audioService.isPaused())
                        {
                            activity.audioCacheService.setStatus(playedId, CacheState.PAUSED);
                            hasChanged = true;
                        }
                    }
                }
            }
            else
            {
                // No audio service means no current track, so only availability is checked.
                for (int i = 0, len = activity.playlist.size(); i < len && !isCancelled(); ++i)
                {
                    final AudioItem item = activity.playlist.getItem(i);
                    
                    if (item == null)
                        continue;
                    
                    playedId   = item.getUri();
                    
                    if (activity.audioCacheService.contains(playedId) && activity.audioCacheService.getItem(playedId).isAvailable() &&
                        (!hasConnectivity || !activity.isCached(playedId)))
                    {
                        activity.audioCacheService.setAvailable(playedId, false);
                        hasChanged = true;
                    }
                }
            }
        }
        else
        {
            if (activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }
        }
        
        return hasChanged;
    }
    
    @Override
    protected final void onPostExecute(final Boolean result)
    {
        final Boolean hasModifiedCache = result;
        
        // Unboxing is safe because doInBackground never returns null.
        if (!isCancelled() && hasModifiedCache)
        {
            // The list adapter must be a BaseAdapter for this cast.
            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
