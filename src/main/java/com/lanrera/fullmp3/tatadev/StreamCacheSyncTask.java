/*
 * Brings the cache service's entries into line with connectivity and with the audio service's
 * playback, on a background thread, and redraws the list if anything changed. Each playlist item
 * is looked up by its URI. Not-ready entries are marked unavailable, QUEUED ones may be
 * downloaded, and PLAYING or STREAMING entries that are no longer current are stopped, while the
 * current item gets a fresh state. The activity field must be assigned before execute.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class StreamCacheSyncTask extends AsyncTask<Object, Object, Object> {
	Audio77185 activity;

	@Override
	protected final Object doInBackground(final Object[] param) {
		boolean changed = false;
		if (activity.playlist != null && activity.audioCacheService != null) {
			final boolean hasConnectivity = ConnectivityUtils.isNetworkAvailable();
			final boolean wifiOnly = ConnectivityUtils.isWifiConnected();
			if (activity.audioService != null) {
				final boolean same = activity.playlist.matches(
						activity.audioService.getPlaylist());
				// When the playlists differ, currentItem is AudioItem.empty(), and every
				// current-item write below also needs same.
				final AudioItem currentItem = same ? 
						activity.audioService.getCurrentItem() : AudioItem.empty();
				final int size = activity.playlist.size();
				for (int i = 0; i < size; i++) {
					// Checked once per item, so a cancel stops the scan between items, and the
					// writes already made stay.
					if (isCancelled()) {
						break;
					}
					final AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						final boolean current = AudioItem.isSame(item, currentItem);
						if (activity.audioCacheService.contains(key)) {
							final CacheItem cacheItem =
									activity.audioCacheService.getItem(key);
							// An available entry is marked unavailable unless there is
							// connectivity and its file is cached here.
							if (cacheItem.isAvailable()) {
								final boolean ready =
										hasConnectivity && activity.isCachedLocally(key);
								if (!ready) {
									activity.audioCacheService.setAvailable(key, false);
									changed = true;
								}
							}
							final CacheState state = cacheItem.getState();
							// A QUEUED entry is downloaded only when isWifiConnected is true and
							// the item is downloadable and not yet downloaded. That write leaves
							// changed false. When isWifiConnected is false, a QUEUED entry is left
							// as it is.
							if (wifiOnly && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !activity.audioCacheService.isDownloaded(key)) {
									activity.audioCacheService.download(item.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING
									|| state == CacheState.STREAMING) {
								// For example, after the service moves to another track or another
								// playlist, the old entry goes from PLAYING to STOPPED.
								if (!same || !current) {
									activity.audioCacheService.setStatus(key, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// This runs even when the key had no entry. Playing and streaming gives
						// STREAMING, playing otherwise gives PLAYING, paused gives PAUSED, and if
						// none holds, nothing is written.
						if (same && current) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								} else {
									activity.audioCacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no audio service nothing is current, so only the availability check runs.
				final int size = activity.playlist.size();
				for (int i = 0; i < size; i++) {
					if (isCancelled()) {
						break;
					}
					final AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						if (activity.audioCacheService.contains(key)) {
							final CacheItem cacheItem =
									activity.audioCacheService.getItem(key);
							if (cacheItem.isAvailable()) {
								final boolean ready =
										hasConnectivity && activity.isCachedLocally(key);
								if (!ready) {
									activity.audioCacheService.setAvailable(key, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		} else {
			if (activity.playlist != null) {
				final AudioCacheService service = activity.audioCacheService;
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
		// Redraws the list once per run, and only when at least one write set changed.
		if (!isCancelled() && value) {
			final BaseAdapter adapter =
					(BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
