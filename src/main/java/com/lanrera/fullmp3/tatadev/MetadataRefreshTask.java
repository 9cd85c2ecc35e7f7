/*
 * Background task that reconciles each playlist item's cache entry with the network state and the
 * playback service, then reports whether anything changed. doInBackground clears availability on
 * keys that are not active on a live network. When the service is bound, it also starts queued
 * downloads on Wi-Fi and makes the cache status mirror the service's current item. onPostExecute
 * redraws the list only when a change was made and the task was not cancelled. The activity field
 * must be assigned before execute, because doInBackground dereferences it.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class MetadataRefreshTask extends AsyncTask {
	Audio77162 activity;

	@Override
	protected final void onPostExecute(Object obj) {
		final Boolean result = (Boolean) obj;
		BaseAdapter adapter = null;
		// onPostExecute runs on the UI thread, which is why the adapter is notified here rather
		// than in doInBackground.
		if (!isCancelled() && result.booleanValue()) {
			adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		final boolean networkAvailable;
		final boolean wifiAvailable;
		final int count;
		boolean changed;
		final Boolean result;
		boolean serviceActive;
		AudioItem currentItem;
		String key;
		// Without a playlist or a cache service there is nothing to reconcile, so the task reports
		// no change.
		if (activity.playlist == null || activity.cacheService == null) {
			changed = false;
			result = new Boolean(changed);
			return result;
		}
		networkAvailable = ConnectivityUtils.isNetworkAvailable();
		wifiAvailable = ConnectivityUtils.isWifiAvailable();
		if (activity.audioService == null) {
			// Without the playback service only the availability flags are checked
			count = activity.playlist.size();
			changed = false;
			// Cancellation is checked for each item, so a cancelled task stops partway and returns
			// the changes made so far.
			for (int i = 0; i < count && !isCancelled(); i++) {
				final AudioItem audioItem = activity.playlist.getItem(i);
				if (audioItem == null) {
					continue;
				}
				key = audioItem.getKey();
				// An available key is marked unavailable unless the network is up and isKeyActive
				// holds; with no network, every available cached key in the playlist is cleared.
				if (activity.cacheService.contains(key) && activity.cacheService.getItem(key).isAvailable()
						&& !(networkAvailable && Audio77162.isKeyActive(activity, key))) {
					activity.cacheService.setAvailable(key, false);
					changed = true;
				}
			}
			result = new Boolean(changed);
			return result;
		}
		// serviceActive is true only when the service plays from this same playlist; otherwise
		// AudioItem.empty() is compared against each item instead of the service's current item.
		serviceActive = activity.playlist.includes(activity.audioService.getPlaylist());
		currentItem = serviceActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
		count = activity.playlist.size();
		changed = false;
		for (int i = 0; i < count; i++) {
			if (isCancelled()) {
				break;
			}
			final AudioItem audioItem = activity.playlist.getItem(i);
			if (audioItem == null) {
				continue;
			}
			key = audioItem.getKey();
			final boolean isCurrentItem = audioItem.matches(currentItem);

			if (activity.cacheService.contains(key)) {
				final CacheItem cacheItem = activity.cacheService.getItem(key);
				if (cacheItem.isAvailable()) {
					final boolean inUse =
						networkAvailable && Audio77162.isKeyActive(activity, key);
					if (!inUse) {
						activity.cacheService.setAvailable(key, false);
						changed = true;
					}
				}

				final CacheState cacheState = cacheItem.getState();

				// On Wi-Fi, a queued, cacheable item whose cache info is not ready gets a download
				// request; off Wi-Fi, queued entries are left unchanged.
				if (wifiAvailable && cacheState == CacheState.QUEUED) {
					if (audioItem.isCacheable()) {
						if (!audioItem.getCacheInfo().isReady()) {
							activity.cacheService.download(audioItem.getKey(), false, false);
						}
					}
				} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
					// A PLAYING or STREAMING entry is reset to STOPPED unless it is the service's
					// current item.
					if (!serviceActive || !isCurrentItem) {
						activity.cacheService.setStatus(key, CacheState.STOPPED);
						changed = true;
					}
				}
			}

			// Mirror the service's playback state on the current track
			if (serviceActive && isCurrentItem) {
				// Playing takes precedence over paused, and streaming over plain playing; if the
				// service is neither playing nor paused, the status is left unchanged.
				if (activity.audioService.isPlaying()) {
					if (activity.audioService.isStreaming()) {
						// changed is set even if the status was already the same, so a playing
						// track triggers an adapter refresh on every run.
						activity.cacheService.setStatus(key, CacheState.STREAMING);
						changed = true;
					} else {
						activity.cacheService.setStatus(key, CacheState.PLAYING);
						changed = true;
					}
				} else if (activity.audioService.isPaused()) {
					activity.cacheService.setStatus(key, CacheState.PAUSED);
					changed = true;
				}
			}
		}

		result = new Boolean(changed);
		return result;
	}
}
