/*
 * Works off the UI thread to bring the cache service into line with the player's playlist. It
 * marks cache entries unavailable, starts queued downloads on wifi, and copies the audio service's
 * playing, streaming or paused state onto the current item's entry. It reads player.playlist,
 * player.audioCacheService and player.audioService, and all of its changes go through the cache
 * service. doInBackground returns a Boolean that says whether anything changed. onPostExecute then
 * refreshes the list adapter on the UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCheckTask extends AsyncTask
{
	/**
	 * Must be assigned before execute(), because doInBackground dereferences it without a null
	 * check.
	 */
	Audio77138 player;

	// Syncs cache availability and play states with the playlist; the result tells whether the list changed
	@Override
	protected final Object doInBackground(Object params[])
	{
		boolean changed = false;
		if (player.playlist != null && player.audioCacheService != null)
		{
			boolean networkConnected = ConnectivityUtils.isNetworkAvailable();
			boolean wifiConnected = ConnectivityUtils.isWifiConnected();
			if (player.audioService != null)
			{
				// When the service holds a different playlist, currentItem is the empty item. No
				// entry then counts as current, and every PLAYING or STREAMING entry is reset to
				// STOPPED.
				boolean playlistOnService = player.playlist.matches(player.audioService.getPlaylist());
				AudioItem currentItem = playlistOnService ? player.audioService.getCurrentItem() : AudioItem.empty();
				int count = player.playlist.size();
				// isCancelled is checked on each pass, so a cancel stops the loop between items;
				// null items are skipped.
				for (int j = 0; j < count && !isCancelled(); j++)
				{
					AudioItem item = player.playlist.getItem(j);
					if (item == null)
					{
						continue;
					}
					String key = item.getUri();
					boolean isCurrent = AudioItem.isSame(item, currentItem);
					if (player.audioCacheService.contains(key))
					{
						CacheItem cacheItem = player.audioCacheService.getItem(key);
						// An available entry becomes unavailable unless the network is up and
						// isCached accepts its key.
						if (cacheItem.isAvailable() && !(networkConnected && player.isCached(key)))
						{
							changed = true;
							player.audioCacheService.setAvailable(key, false);
						}
						CacheState cacheState = cacheItem.getState();
						// QUEUED entries start downloading only on wifi, and only if the item is
						// downloadable and not yet downloaded. Otherwise, a playing or streaming
						// entry that is not the service's current item is stopped.
						if (wifiConnected && cacheState == CacheState.QUEUED)
						{
							if (item.isDownloadable() && !player.audioCacheService.isDownloaded(key))
							{
								player.audioCacheService.download(item.getUri(), false, false);
							}
						}
						else
						if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistOnService || !isCurrent))
						{
							changed = true;
							player.audioCacheService.setStatus(key, CacheState.STOPPED);
						}
					}
					// This runs for the current item even if it has no cache entry. changed is set
					// on every playing or paused pass, even when the status already matched, so
					// the adapter refreshes on each run while playback is active. A service that
					// is neither playing nor paused leaves the status alone.
					if (playlistOnService && isCurrent)
					{
						if (player.audioService.isPlaying())
						{
							if (player.audioService.isStreaming())
							{
								changed = true;
								player.audioCacheService.setStatus(key, CacheState.STREAMING);
							} else
							{
								changed = true;
								player.audioCacheService.setStatus(key, CacheState.PLAYING);
							}
						} else
						if (player.audioService.isPaused())
						{
							changed = true;
							player.audioCacheService.setStatus(key, CacheState.PAUSED);
						}
					}
				}

			} else
			{
				// Without the audio service no play states are touched, and only the availability
				// rule is applied.
				int count = player.playlist.size();
				int i = 0;
				while (i < count && !isCancelled()) 
				{
					AudioItem item = player.playlist.getItem(i);
					if (item != null)
					{
						String key = item.getUri();
						if (player.audioCacheService.contains(key) && player.audioCacheService.getItem(key).isAvailable() && !(networkConnected && player.isCached(key)))
						{
							changed = true;
							player.audioCacheService.setAvailable(key, false);
						}
					}
					i++;
				}
			}
		} else
		{
			if (player.playlist != null)
			{
				changed = false;
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean hasChanged = (Boolean)result;
		// The adapter is refreshed only for a task that was not cancelled and reported a change.
		if (!isCancelled() && hasChanged.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
