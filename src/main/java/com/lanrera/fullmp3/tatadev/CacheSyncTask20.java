/*
 * Works off the UI thread to align the cache service's per-item flags with the screen's playlist
 * and playback, then redraws the list on the UI thread if anything changed. Every cached playlist
 * item loses its available flag unless a connection exists and the item is active. With a playback
 * service bound, it also queues downloads, stops stale playing or streaming marks and tags the
 * current track. The Boolean result tells onPostExecute whether to notify the adapter.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask20 extends AsyncTask {

    /**
     * Must be assigned before execute, since doInBackground reads it without a null check.
     */
    Audio77089 audio;

    @Override
	protected final Object doInBackground(final Object[] args) {
		boolean shouldUpdate = false;

		if (audio.playlist != null && audio.audioCacheService != null) {
			final boolean hasConnection = ConnectivityUtils.isConnected();
			final boolean canDownload = ConnectivityUtils.canDownload();

			if (audio.audioService != null) {
				// When the service plays an unrelated playlist its current item is ignored,
				// because every later use requires isRelated as well as sameTrack.
				final boolean isRelated = audio.playlist.includes(audio.audioService.getPlaylist());

				final AudioItem serviceItem = isRelated ? audio.audioService.getCurrentItem() : AudioItem.empty();

				final int playlistSize = audio.playlist.size();

				// isCancelled is checked on each pass, so a cancel stops the scan between items.
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					final AudioItem audioItem = audio.playlist.getItem(i);
					if (audioItem != null) {
						final String itemId = audioItem.getId();
						final boolean sameTrack = audioItem.isSameAs(serviceItem);

						if (audio.audioCacheService.contains(itemId)) {

							final CacheItem item = audio.audioCacheService.getItem(itemId);

							// Example: offline, an available item is marked unavailable; online,
							// it stays available only while isItemActive holds.
							if (item.isAvailable() && !(hasConnection && Audio77089.isItemActive(audio, itemId))) {
								audio.audioCacheService.setAvailable(itemId, false);
								shouldUpdate = true;
							}

							final CacheState cacheState = item.getStatus();

							if (canDownload && cacheState == CacheState.QUEUED) {
								if (audioItem.isLive() && !audioItem.getFile().isPresent()) {
									audio.audioCacheService.download(audioItem.getId(), false, false);
								}
							}
							else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// A row still marked playing or streaming is set STOPPED unless it
								// is the service's current track.
								if (!isRelated || !sameTrack) {
									audio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
									shouldUpdate = true;
								}
							}
						}

						// This runs after the stop check, so the current track ends as STREAMING,
						// PLAYING or PAUSED. If the service is neither playing nor paused, the
						// status is left as is.
						if (isRelated && sameTrack) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
									shouldUpdate = true;
								}
								else {
									audio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
									shouldUpdate = true;
								}
							}
							else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
								shouldUpdate = true;
							}
						}
					}
				}
			}
			else {
				final int playlistSize = audio.playlist.size();

				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					final AudioItem audioItem = audio.playlist.getItem(i);

					if (audioItem != null) {
						final String itemId = audioItem.getId();

						if (audio.audioCacheService.contains(itemId)) {
							final CacheItem item = audio.audioCacheService.getItem(itemId);

							if (item.isAvailable() && !(hasConnection && Audio77089.isItemActive(audio, itemId))) {
								audio.audioCacheService.setAvailable(itemId, false);
								shouldUpdate = true;
							}
						}
					}
				}
			}
		}
		else if (audio.playlist != null) {

			final AudioCacheService cacheService = audio.audioCacheService;
		}
		return new Boolean(shouldUpdate);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object arg) {
		if (!isCancelled() && ((Boolean) arg).booleanValue()) {
			final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
