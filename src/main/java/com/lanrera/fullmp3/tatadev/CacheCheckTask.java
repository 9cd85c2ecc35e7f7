package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with network state and with what the player service is playing.
 */
final class CacheCheckTask extends AsyncTask
{
	Audio77138 player;

	// Syncs cache availability and play states with the playlist; the result tells whether the list changed
	@Override
	protected final Object doInBackground(Object aobj[])
	{
		boolean flag = false;
		if (player.playlist != null && player.audioCacheService != null)
		{
			// Both flags are read once per run. Changes during the loop are not seen.
			boolean flag1 = ConnectivityUtils.isNetworkAvailable();
			boolean flag2 = ConnectivityUtils.isWifiConnected();
			if (player.audioService != null)
			{
				// When the service plays another playlist, no entry counts as current, and the
				// empty item only fills the slot.
				boolean flag3 = player.playlist.matches(player.audioService.getPlaylist());
				AudioItem audioitem = flag3 ? player.audioService.getCurrentItem() : AudioItem.empty();
				int i = player.playlist.size();
				// The loop stops early on cancel, and onPostExecute then skips the refresh.
				for (int j = 0; j < i && !isCancelled(); j++)
				{
					AudioItem audioitem1 = player.playlist.getItem(j);
					// Null entries are skipped without changing anything.
					if (audioitem1 == null)
					{
						continue;
					}
					String s = audioitem1.getUri();
					boolean flag4 = AudioItem.isSame(audioitem1, audioitem);
					if (player.audioCacheService.contains(s))
					{
						CacheItem cacheitem = player.audioCacheService.getItem(s);
						// An available entry becomes unavailable unless the network is up and
						// access$3300 accepts its key.
						if (cacheitem.isAvailable() && !(flag1 && player.isCached(s)))
						{
							flag = true;
							player.audioCacheService.setAvailable(s, false);
						}
						CacheState cachestate = cacheitem.getState();
						// While downloads are allowed, queued remote items with no local file
						// start downloading.
						if (flag2 && cachestate == CacheState.QUEUED)
						{
							if (audioitem1.isDownloadable() && !player.audioCacheService.isDownloaded(s))
							{
								player.audioCacheService.download(audioitem1.getUri(), false, false);
							}
						}
						else
						if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
						{
							flag = true;
							player.audioCacheService.setStatus(s, CacheState.STOPPED);
						}
					}
					// The current item's state is rewritten on every pass, so the list refreshes
					// whenever something is playing or paused.
					if (flag3 && flag4)
					{
						if (player.audioService.isPlaying())
						{
							if (player.audioService.isStreaming())
							{
								flag = true;
								player.audioCacheService.setStatus(s, CacheState.STREAMING);
							} else
							{
								flag = true;
								player.audioCacheService.setStatus(s, CacheState.PLAYING);
							}
						} else
						if (player.audioService.isPaused())
						{
							flag = true;
							player.audioCacheService.setStatus(s, CacheState.PAUSED);
						}
					}
				}

			} else
			{
				// Without the player service, only availability is checked.
				int k = player.playlist.size();
				int l = 0;
				while (l < k && !isCancelled()) 
				{
					AudioItem audioitem2 = player.playlist.getItem(l);
					if (audioitem2 != null)
					{
						String s1 = audioitem2.getUri();
						if (player.audioCacheService.contains(s1) && player.audioCacheService.getItem(s1).isAvailable() && !(flag1 && player.isCached(s1)))
						{
							flag = true;
							player.audioCacheService.setAvailable(s1, false);
						}
					}
					l++;
				}
			}
		} else
		{
			if (player.playlist != null)
			{
				AudioCacheService audiocacheservice = player.audioCacheService;
				flag = false;
			}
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
		// Refreshes only when something changed and the task was not cancelled. A missing adapter
		// is skipped.
		if (!isCancelled() && boolean1.booleanValue())
		{
			BaseAdapter baseadapter = (BaseAdapter)player.getListAdapter();
			if (baseadapter != null)
			{
				baseadapter.notifyDataSetChanged();
			}
		}
	}
}
