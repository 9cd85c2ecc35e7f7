/*
 * Brings each playlist item's cache entry in line with connectivity and with the playback service,
 * working off the UI thread. doInBackground walks owner.playlist and returns whether any entry
 * changed. onPostExecute then refreshes the list adapter on the UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask22 extends AsyncTask
{
	/**
	 * No constructor sets owner, so it must be assigned before execute(); a null owner throws on
	 * the first field access.
	 */
	Audio77137 owner;

	@Override
	protected final Object doInBackground(Object[] params)
	{
		boolean isDirty = false;
		// Without a playlist or a cache service there is nothing to sync, so the result is false
		// and no refresh follows.
		if ((owner.playlist == null) || (owner.cacheService == null))
			return new Boolean(isDirty);

		// Connectivity is read once, so every item in this pass is judged against the same
		// snapshot.
		boolean isOnline = ConnectivityUtils.isNetworkAvailable();
		boolean isWifi = ConnectivityUtils.isWifiConnected();
		AudioItem current;
		if (owner.audioService != null)
		{
			// When the service holds another playlist, inPlaylist is false. Every PLAYING or
			// STREAMING entry is then set to STOPPED, and no item is given a live state.
			boolean inPlaylist = owner.playlist.matches(owner.audioService.getPlaylist());
			boolean isCurrent = false;
			if (inPlaylist) {
				current = owner.audioService.getCurrentItem();
			}
			else
			{
				current = AudioItem.empty();
			}
			int totalItems = owner.playlist.size();
			int currentIdx = 0;
			while (true)
			{
				// isCancelled() is checked before each item, so cancel() stops the walk between
				// items.
				if ((currentIdx >= totalItems) || (isCancelled()))
					break;
				AudioItem listItem = owner.playlist.getItem(currentIdx);
				if (listItem != null)
				{
					String itemId = listItem.getUri();
					isCurrent = AudioItem.isSame(listItem, current);
					if (owner.cacheService.contains(itemId))
					{
						CacheItem cacheItem = owner.cacheService.getItem(itemId);
						boolean inCache = (cacheItem.isAvailable());
						// An available entry is made unavailable when offline or when
						// isTrackCached is false. Online with the track cached leaves it as it is.
						if ((inCache) && ((!isOnline) || (!owner.isTrackCached(itemId))))
						{
							owner.cacheService.setAvailable(itemId, false);
							isDirty = true;
						}
						CacheState state = cacheItem.getState();
						// A QUEUED entry starts a download only on Wi-Fi, for downloadable items
						// not yet downloaded. This does not set isDirty.
						if ((isWifi) && (state == CacheState.QUEUED))
						{
							if ((listItem.isDownloadable()) && (!owner.cacheService.isDownloaded(itemId)))
							{
								owner.cacheService.download(listItem.getUri(), false, false);
							}
						}
						else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
						{
							boolean shouldFix = (!inPlaylist) || (!isCurrent);
							if (shouldFix)
							{
								owner.cacheService.setStatus(itemId, CacheState.STOPPED);
								isDirty = true;
							}
						}
					}
					boolean isPlaying;
					if (inPlaylist)
					{
						isPlaying = isCurrent;
					}
					else
					{
						isPlaying = false;
					}
					// The current item gets the live state even without a cache entry: STREAMING
					// or PLAYING while playing, PAUSED when paused, and no change otherwise.
					if (isPlaying)
					{
						if (owner.audioService.isPlaying())
						{
							if (owner.audioService.isStreaming())
							{
								owner.cacheService.setStatus(itemId, CacheState.STREAMING);
								isDirty = true;
							}
							else
							{
								owner.cacheService.setStatus(itemId, CacheState.PLAYING);
								isDirty = true;
							}
						}
						else if (owner.audioService.isPaused())
						{
							owner.cacheService.setStatus(itemId, CacheState.PAUSED);
							isDirty = true;
						}
					}
				}
				currentIdx++;
			}
		}
		else
		{
			// Without a playback service only availability is checked. States and downloads are
			// left alone.
			int totalItems = owner.playlist.size();
			int currentIdx = 0;
			while (true)
			{
				if ((currentIdx >= totalItems) || (isCancelled()))
					break;
				AudioItem listItem = owner.playlist.getItem(currentIdx);
				if (listItem != null)
				{
					String itemId = listItem.getUri();
					if (owner.cacheService.contains(itemId))
					{
						CacheItem cacheItem = owner.cacheService.getItem(itemId);
						boolean inCache = (cacheItem.isAvailable());
						if ((inCache) && ((!isOnline) || (!owner.isTrackCached(itemId))))
						{
							owner.cacheService.setAvailable(itemId, false);
							isDirty = true;
						}
					}
				}
				currentIdx++;
			}
		}
		return new Boolean(isDirty);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean dirty = (Boolean)result;
		// The adapter is refreshed only when something changed and the task was not cancelled.
		if ((!isCancelled()) && (dirty))
		{
			BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
