/*
 * Matches the first activity's playlist cache records against network state and the player service
 * on a background thread. For each entry the cache service holds, downloaded items lose
 * availability unless the network is up and the song is active. With the player bound, queued
 * streamable items with an unavailable source start downloading, stale PLAYING or STREAMING
 * records go to STOPPED, and the current song gets the player's live state. The returned flag
 * tells onPostExecute whether to call notifyDataSetChanged.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask7 extends AsyncTask {

    /**
     * Assigned from outside; every step dereferences it, so it must be set before the task runs.
     */
    Audio77140 activity;

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean needsRefresh = false;
        if(activity.playlist != null && activity.audioCacheService != null)
        {
            boolean isNetworkConnected = ConnectivityUtils.isNetworkConnected();
            boolean isDownloadAllowed = ConnectivityUtils.isDownloadAllowed();
            if(activity.audioService != null)
            {
                AudioItem currentAudioItem;
                boolean isPlaylistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // When the player holds another playlist, isPlaylistPlaying is false, so the
                // current-item branches below are skipped whatever matches() returns for the empty
                // item.
                if(isPlaylistPlaying)
                    currentAudioItem = activity.audioService.getCurrentItem();
                else
                    currentAudioItem = AudioItem.empty();
                int j = activity.playlist.size();
                int i = 0;
                // isCancelled is re-checked on each pass, so cancellation stops the scan early and
                // onPostExecute then ignores the result.
                while(i < j && !isCancelled()) 
                {
                    AudioItem audioitem = activity.playlist.get(i);
                    if(audioitem != null)
                    {
                        String s = audioitem.getId();
                        boolean isCurrentItem = audioitem.matches(currentAudioItem);
                        if(activity.audioCacheService.contains(s))
                        {
                            CacheItem cacheitem = activity.audioCacheService.getItem(s);
                            // Example: a downloaded item with the network down is marked
                            // unavailable and needsRefresh is set; with the network up and the
                            // song active it is left as is.
                            if(cacheitem.isDownloaded() && !(isNetworkConnected && Audio77140.isSongActive(activity, s)))
                            {
                                activity.audioCacheService.setAvailable(s, false);
                                needsRefresh = true;
                            }
                            CacheState state = cacheitem.getState();
                            // Download and stop are exclusive. Only a QUEUED record can be
                            // downloaded, which leaves needsRefresh unchanged. Only PLAYING or
                            // STREAMING records that are not the current song are reset to
                            // STOPPED.
                            if(isDownloadAllowed && state == CacheState.QUEUED && audioitem.isStreamable() && !audioitem.getSource().isAvailable())
                                activity.audioCacheService.download(audioitem.getId(), false, false);
                            else
                            if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlaylistPlaying || !isCurrentItem))
                            {
                                activity.audioCacheService.setStatus(s, CacheState.STOPPED);
                                needsRefresh = true;
                            }
                        }
                        // Runs even when the cache lacks the item, and after the reset above. The
                        // current song ends with STREAMING or PLAYING while playing, PAUSED while
                        // paused, and is untouched when neither.
                        if(isPlaylistPlaying && isCurrentItem)
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                    activity.audioCacheService.setStatus(s, CacheState.STREAMING);
                                else
                                    activity.audioCacheService.setStatus(s, CacheState.PLAYING);
                                needsRefresh = true;
                            } else
                            if(activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setStatus(s, CacheState.PAUSED);
                                needsRefresh = true;
                            }
                    }
                    i++;
                }
            } else
            {
                // With no player bound, only availability is checked, since there is no playing
                // state to compare against.
                int j = activity.playlist.size();
                int i = 0;
                while(i < j && !isCancelled()) 
                {
                    AudioItem audioitem = activity.playlist.get(i);
                    if(audioitem != null)
                    {
                        String s = audioitem.getId();
                        if(activity.audioCacheService.contains(s))
                        {
                            CacheItem cacheitem = activity.audioCacheService.getItem(s);
                            // Same test as the bound branch, written with De Morgan's law: network
                            // down or song inactive.
                            if(cacheitem.isDownloaded() && (!isNetworkConnected || !Audio77140.isSongActive(activity, s)))
                            {
                                activity.audioCacheService.setAvailable(s, false);
                                needsRefresh = true;
                            }
                        }
                    }
                    i++;
                }
            }
        } else
        if(activity.playlist != null)
        {
            AudioCacheService audiocacheservice = activity.audioCacheService;
        }
        return new Boolean(needsRefresh);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean needsUpdate = (Boolean)result;
        // Nothing is redrawn after cancellation or when no record changed.
        if(!isCancelled() && needsUpdate.booleanValue())
        {
            BaseAdapter listadapter = (BaseAdapter)activity.getListAdapter();
            if(listadapter != null)
                listadapter.notifyDataSetChanged();
        }
    }

}
