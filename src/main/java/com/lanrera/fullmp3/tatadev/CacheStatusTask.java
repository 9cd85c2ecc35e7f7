/*
 * Reconciles each playlist item's cache entry with connectivity and the playback service, off the
 * UI thread. doInBackground walks the playlist and deactivates, queues, stops or marks entries. It
 * returns whether any entry changed, and onPostExecute then refreshes the list adapter on the UI
 * thread. The player field is read without a null check, so it must be set before the task is
 * executed.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
	PlaybackActivity player;

	@Override
	protected final Object doInBackground(final Object[] params) {
		// Set by any deactivation or state change, so the adapter refreshes only when something
		// may show differently.
		boolean listChanged = false;

		if ((player.playlist != null)
				&& (player.cacheService != null)) {
			final boolean wifiAvailable = ConnectivityUtils
					.isNetworkAvailable();
			final boolean enqueue = ConnectivityUtils
					.shouldCacheOnWifi();

			// With a playback service the full reconciliation runs; without one only deactivation
			// is done.
			if (player.service != null) {
				final boolean serviceHasPlaylist = player.playlist.isSamePlaylist(player.service.getPlaylist());
				// A placeholder item stands in when the service holds a different playlist; the
				// serviceHasPlaylist checks below still keep such items from being marked as
				// current.
				final AudioItem serviceItem = (serviceHasPlaylist) ? player.service.getCurrentItem()
						: AudioItem.empty();

				final int itemCount = player.playlist.size();
				for (int i = 0; i < itemCount; i++) {
					// Checked on each item so a cancelled task stops early; changes already made
					// stay in effect.
					if (isCancelled()) {
						break;
					}

					final AudioItem audioItem = player.playlist.getItem(i);
					if (audioItem != null) {
						String url = audioItem.getId();
						final boolean serviceHasItem = audioItem.isSameItem(serviceItem);

						// If we have a cache entry for this item, release it
						// when it is no longer in use and stop it when it is
						// no longer the service's current item.
						if (player.cacheService.contains(url)) {
							CacheItem cacheItem = player.cacheService
									.get(url);
							if (cacheItem.isActive()) {
								// Without a network connection no item counts as in use, so every
								// active entry is deactivated.
								boolean itemInUse = (wifiAvailable && PlaybackActivity.isItemInUse(
										player, url));
								if (!itemInUse) {
									player.cacheService.setActive(url,
											false);
									listChanged = true;
								}
							}

							final CacheState state = cacheItem.getState();
							// A queued entry is enqueued only when caching is allowed and the item
							// is cacheable and not local; queued entries also skip the stop check
							// below.
							if (enqueue && (state == CacheState.QUEUED)) {
								// If the item has been requested for caching, and it's cacheable, add
								// it to the cache queue.
								if (audioItem.isCacheable()
										&& !audioItem.getSource().isLocal()) {
									player.cacheService.enqueue(
											audioItem.getId(), false, false);
								}
							} else {
								final boolean wasPlaying = ((state == CacheState.PLAYING) || (state == CacheState.STREAMING));
								// An entry left PLAYING or STREAMING whose item is no longer the
								// service's current one is stopped. For example, when playback
								// moves from A to B, A becomes STOPPED and B is marked below.
								if (wasPlaying
										&& (!serviceHasPlaylist || !serviceHasItem)) {
									player.cacheService.setState(url,
											CacheState.STOPPED);
									listChanged = true;
								}
							}
						}

						// If the audio service is using this item, mark it as
						// streaming, playing or paused.
						if (serviceHasPlaylist && serviceHasItem) {
							if (player.service.isPlaying()) {
								if (player.service.isStreaming()) {
									player.cacheService.setState(url,
											CacheState.STREAMING);
									listChanged = true;
								} else {
									player.cacheService.setState(url,
											CacheState.PLAYING);
									listChanged = true;
								}
							} else if (player.service.isPaused()) {
								player.cacheService.setState(url,
										CacheState.PAUSED);
								listChanged = true;
							}
						}
					}
				}
			} else {
				// Without the service, only release cache entries that are
				// no longer in use.

				final int itemCount = player.playlist.size();
				for (int i = 0; i < itemCount; i++) {
					if (isCancelled()) {
						break;
					}

					final AudioItem audioItem = player.playlist.getItem(i);
					if (audioItem == null) {
						continue;
					}

					final String url = audioItem.getId();
					if (player.cacheService.contains(url)) {
						CacheItem cacheItem = player.cacheService
								.get(url);
						if (cacheItem.isActive()) {
							final boolean itemInUse = (wifiAvailable && PlaybackActivity.isItemInUse(
									player, url));
							if (!itemInUse) {
								player.cacheService.setActive(url,
										false);
								listChanged = true;
							}
						}
					}
				}
			}
		}

		// Boxed because this raw AsyncTask passes results as Object.
		return new Boolean(listChanged);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		Boolean listChanged = (Boolean) result;

		// A cancelled task leaves the list as it is even if entries changed.
		if (!isCancelled() && listChanged) {
			final BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {

	}
}
