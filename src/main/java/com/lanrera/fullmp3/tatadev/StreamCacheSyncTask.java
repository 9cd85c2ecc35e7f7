package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs off the UI thread to match each playlist item's cache entry to connectivity and playback
 * state; returns true if any entry changed.
 */
final class StreamCacheSyncTask extends AsyncTask<Object, Object, Object> {
	Audio77185 activity;

	@Override
	protected final Object doInBackground(final Object[] param) {
		boolean changed = false;
		if (activity.playlist != null && activity.cacheService != null) {
			final boolean hasConnectivity = ConnectivityUtils.a();
			final boolean wifiOnly = ConnectivityUtils.b();
			if (activity.audioService != null) {
				// The current-item test only counts when same is true, that is, when the service
				// holds this playlist.
				final boolean same = activity.playlist.b(
						activity.audioService.t());
				final AudioItem currentItem = same ? 
						activity.audioService.z() : AudioItem.a();
				final int size = activity.playlist.c();
				for (int i = 0; i < size; i++) {
					// Checked per item, so a cancel stops the loop early; changes already written
					// stay in the cache.
					if (isCancelled()) {
						break;
					}
					final AudioItem item = activity.playlist.b(i);
					if (item != null) {
						final String key = item.b();
						final boolean current = item.a(currentItem);
						if (activity.cacheService.b(key)) {
							final CacheItem cacheItem =
									activity.cacheService.a(key);
							// An entry flagged by c() is reset with a(key, false) unless there is
							// connectivity and the key is fully queued.
							if (cacheItem.c()) {
								final boolean ready =
										hasConnectivity && activity.isFullyQueued(key);
								if (!ready) {
									activity.cacheService.a(key, false);
									changed = true;
								}
							}
							final CacheState state = cacheItem.b();
							// In wifi-only mode a QUEUED entry is not marked changed, so on its
							// own it never redraws the list.
							if (wifiOnly && state == CacheState.QUEUED) {
								if (item.l() && !item.e().b()) {
									activity.cacheService.a(item.b(), false, false);
								}
							} else if (state == CacheState.PLAYING
									|| state == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on an item that is no longer the
								// service's current one becomes STOPPED.
								if (!same || !current) {
									activity.cacheService.a(key, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// The current item gets STREAMING, PLAYING or PAUSED from the service,
						// even without a cache entry, and always counts as a change.
						if (same && current) {
							if (activity.audioService.B()) {
								if (activity.audioService.F()) {
									activity.cacheService.a(key, CacheState.STREAMING);
									changed = true;
								} else {
									activity.cacheService.a(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (activity.audioService.C()) {
								activity.cacheService.a(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without the audio service only the connectivity reset runs; play states are left
				// untouched.
				final int size = activity.playlist.c();
				for (int i = 0; i < size; i++) {
					if (isCancelled()) {
						break;
					}
					final AudioItem item = activity.playlist.b(i);
					if (item != null) {
						final String key = item.b();
						if (activity.cacheService.b(key)) {
							final CacheItem cacheItem =
									activity.cacheService.a(key);
							if (cacheItem.c()) {
								final boolean ready =
										hasConnectivity && activity.isFullyQueued(key);
								if (!ready) {
									activity.cacheService.a(key, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		} else {
			if (activity.playlist != null) {
				final AudioCacheService service = activity.cacheService;
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
		// Nothing to do.
	}

	@Override
	protected final void onPostExecute(final Object param) {
		final Boolean value = (Boolean) param;
		// Redraws only when the task was not cancelled and at least one entry changed.
		if (!isCancelled() && value) {
			final BaseAdapter adapter =
					(BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
