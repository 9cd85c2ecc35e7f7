/*
 * Runs a background pass that reconciles each playlist item's cache entry with network and
 * playback state, then refreshes the owner's list if anything changed. With an audio service, it
 * also starts queued downloads on Wi-Fi, stops stale playing or streaming marks, and marks the
 * current item as playing, streaming or paused. Without one, it only marks downloaded items
 * unavailable. The owner field must be set before execute, because doInBackground reads it without
 * a check.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
	Audio77128 owner;

	protected final Object doInBackground(Object[] arrayOfObject) {
		boolean updated = false;

		if ((owner.playlist == null) || (owner.audioCacheService == null))
			return Boolean.valueOf(updated);
		boolean networkAvailable = ConnectivityUtils.isNetworkAvailable();
		boolean wifiConnected = ConnectivityUtils.isWifiConnected();

		if (owner.audioService != null) {
			boolean currentlyPlaying = owner.playlist
					.isSameAs(owner.audioService.getPlaylist());
			AudioItem currentItem = currentlyPlaying ? owner.audioService
					.getCurrentItem() : AudioItem.empty();
			int nItems = owner.playlist.size();

			// isCancelled is checked before each item, so a cancel stops the loop early, and
			// updates made so far still count.
			for (int i = 0; (i < nItems) && (!isCancelled()); i++) {
				AudioItem item = owner.playlist.getItem(i);
				if (item != null) {
					String itemId = item.getId();
					boolean isCurrent = item.isSameAs(currentItem);

					if (owner.audioCacheService.contains(itemId)) {
						CacheItem cacheItem = owner.audioCacheService
								.getItem(itemId);
						// A downloaded entry is marked unavailable when the network is down, or
						// when access$3300 is false for its id.
						if ((cacheItem.isDownloaded())
								&& ((!networkAvailable) || (!Audio77128
										.access$3300(owner, itemId)))) {
							owner.audioCacheService.setAvailable(itemId, false);
							updated = true;
						}

						CacheState cacheState = cacheItem.getState();
						// Queued entries download only on Wi-Fi, and only for downloadable,
						// non-local items. The else branch runs for every entry when Wi-Fi is off
						// or the state is not QUEUED.
						if ((wifiConnected)
								&& (cacheState == CacheState.QUEUED)) {
							if ((item.isDownloadable())
									&& (!item.getSource().isLocal())) {
								owner.audioCacheService.download(item.getId(),
										false, false);
							}
						} else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
								&& ((!currentlyPlaying) || (!isCurrent))) {
							owner.audioCacheService.setStatus(itemId,
									CacheState.STOPPED);
							updated = true;
						}
					}
					// This block runs whether or not the cache holds the item's id.
					if ((currentlyPlaying) && (isCurrent)) {
						if (owner.audioService.isPlaying()) {
							if (owner.audioService.isStreaming()) {
								owner.audioCacheService.setStatus(itemId,
										CacheState.STREAMING);
							} else {
								owner.audioCacheService.setStatus(itemId,
										CacheState.PLAYING);
							}
							updated = true;
						} else if (owner.audioService.isPaused()) {
							owner.audioCacheService.setStatus(itemId,
									CacheState.PAUSED);
							updated = true;
						}
					}
				}
			}
		} else {
			int itemCount = owner.playlist.size();
			// Without a service, no item is current, so only availability is checked, again
			// stopping early on cancel.
			for (int i = 0; (i < itemCount) && (!isCancelled()); i++) {
				AudioItem item = owner.playlist.getItem(i);
				if (item != null) {
					String itemId = item.getId();

					if ((owner.audioCacheService.contains(itemId))
							&& (owner.audioCacheService.getItem(itemId)
									.isDownloaded())
							&& ((!networkAvailable) || (!Audio77128
									.access$3300(owner, itemId)))) {
						owner.audioCacheService.setAvailable(itemId, false);
						updated = true;
					}
				}
			}
		}
		return Boolean.valueOf(updated);
	}

	protected final void onPostExecute(Object result) {
		boolean updated = ((Boolean) result).booleanValue();

		if ((!isCancelled()) && (updated)) {
			BaseAdapter adapt = (BaseAdapter) owner.getListAdapter();
			if (adapt != null) {
				adapt.notifyDataSetChanged();
			}
		}
	}

	protected final void onCancelled() {
	}
}
