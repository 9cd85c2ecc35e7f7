/*
 * Reconciles cache entries for Audio77135's playlist off the UI thread. Each item's availability
 * is checked against connectivity and Audio77135.isItemActive, and each item's state against what
 * the playback service reports. A true result makes onPostExecute call notifyDataSetChanged on the
 * UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask
{
	/**
	 * owner is never set here and must be assigned before execute(); otherwise the first access
	 * throws NullPointerException.
	 */
	Audio77135 owner;

	@Override
	protected final Object doInBackground(Object[] paramArrayOfObject)
	{
		boolean isDirty = false;
		// A missing playlist or cache service gives false at once, and nothing is refreshed.
		if ((owner.playlist == null) || (owner.cacheService == null))
			return new Boolean(isDirty);

		// Online and Wi-Fi state are sampled once per run, not per item.
		boolean isOnline = ConnectivityUtils.isOnline();
		boolean isWifi = ConnectivityUtils.isWifiConnected();
		AudioItem current;
		if (owner.audioService != null)
		{
			// If the service's playlist is not contained in the owner's playlist, current is
			// empty. Every PLAYING or STREAMING entry then becomes STOPPED, and no item is marked
			// as playing.
			boolean inPlaylist = owner.playlist.contains(owner.audioService.getPlaylist());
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
				// The loop checks for cancellation before each item, so a cancel takes effect
				// between items.
				if ((currentIdx >= totalItems) || (isCancelled()))
					break;
				AudioItem listItem = owner.playlist.get(currentIdx);
				if (listItem != null)
				{
					String itemId = listItem.getId();
					isCurrent = listItem.matches(current);
					if (owner.cacheService.contains(itemId))
					{
						CacheItem cacheItem = owner.cacheService.getItem(itemId);
						boolean inCache = (cacheItem.isSaved());
						// A saved entry is marked unavailable when offline or when isItemActive is
						// false for its id.
						if ((inCache) && ((!isOnline) || (!Audio77135.isItemActive(owner, itemId))))
						{
							owner.cacheService.setAvailable(itemId, false);
							isDirty = true;
						}
						CacheState s = cacheItem.getState();
						if ((isWifi) && (s == CacheState.QUEUED))
						{
							// A QUEUED entry downloads only on Wi-Fi, for remote items whose
							// source is not local. This does not set isDirty.
							if ((listItem.isRemote()) && (!listItem.getSource().isLocal()))
							{
								owner.cacheService.download(listItem.getId(), false, false);
							}
						}
						else if ((s == CacheState.PLAYING) || (s == CacheState.STREAMING))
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
					// The current item takes the service's state even without a cache entry.
					// STREAMING wins over PLAYING while playing, PAUSED applies when paused, and
					// otherwise nothing changes.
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
			// With no playback service bound, only availability is reconciled.
			int totalItems = owner.playlist.size();
			int currentIdx = 0;
			while (true)
			{
				if ((currentIdx >= totalItems) || (isCancelled()))
					break;
				AudioItem listItem = owner.playlist.get(currentIdx);
				if (listItem != null)
				{
					String itemId = listItem.getId();
					if (owner.cacheService.contains(itemId))
					{
						CacheItem cacheItem = owner.cacheService.getItem(itemId);
						boolean inCache = (cacheItem.isSaved());
						if ((inCache) && ((!isOnline) || (!Audio77135.isItemActive(owner, itemId))))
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
	protected final void onPostExecute(Object o) {
		Boolean dirty = (Boolean)o;
		// The list is redrawn only for a changed, uncancelled run.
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
