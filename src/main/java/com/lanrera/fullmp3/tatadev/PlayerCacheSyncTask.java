package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * An AsyncTask which updates the cache status of the playlist items in the background
 * and refreshes the list when anything changed.
 */
final class PlayerCacheSyncTask extends AsyncTask {

	Audio77143 activity;

	/**
	 * Runs off the UI thread and returns a Boolean telling onPostExecute whether any cache entry
	 * changed and the list must be redrawn.
	 */
	@Override
	protected Object doInBackground(Object... args) {
		boolean updateView = false;

		if (activity.playlist != null && activity.audioCacheService != null) {
			// Connectivity is read once per run, so every item is judged against the same online
			// and Wi-Fi state.
			boolean deviceOnline = ConnectivityUtils.isNetworkAvailable();
			boolean lowBandwidth = ConnectivityUtils.isWifiConnected();
			if (activity.audioService != null) {
				boolean isPlayingThisPlaylist =
					activity.playlist.matches(
					    activity.audioService.getPlaylist());
				// When the service plays another playlist, AudioItem.empty() stands in as the
				// current item, so no item here can match it.
				AudioItem currentItem =  isPlayingThisPlaylist?
							    activity.audioService.getCurrentItem():
							    AudioItem.empty();
				int numItems = activity.playlist.size();
				// Cancellation is checked before each item, so a cancelled run stops between items
				// rather than finishing the list.
				for (int i = 0; i < numItems && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					boolean isCurrentItem;
					if (item != null) {
						String itemId = item.getUri();
						isCurrentItem = AudioItem.isSame(item, currentItem);

						if (activity.audioCacheService.contains(itemId)) {
							CacheItem cacheItem =
								activity.audioCacheService.getItem(itemId);

							boolean localAudioAvailable = cacheItem.isAvailable();
							// The availability flag is cleared unless the device is online and the
							// item has a cached file; offline, every cached item marked available is
							// cleared.
							boolean playingItem = deviceOnline && activity.isCached(itemId);
							if (localAudioAvailable && !playingItem) {
								activity.audioCacheService.setAvailable(itemId, false);
								updateView = true;
							}

							CacheState itemStatus = cacheItem.getState();
							// On Wi-Fi a QUEUED item is passed to download, but
							// only if it is downloadable and not downloaded yet.
							if (lowBandwidth && itemStatus == CacheState.QUEUED) {
								if (item.isDownloadable() &&
									!activity.audioCacheService.isDownloaded(itemId)) {
									activity.audioCacheService.download(item.getUri(), false, false);
								}
							} else if (itemStatus == CacheState.PLAYING || itemStatus == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on anything but the current item of
								// the playing playlist is reset to STOPPED.
								if (!isPlayingThisPlaylist || !isCurrentItem) {
									activity.audioCacheService.setStatus(itemId, CacheState.STOPPED);
									updateView = true;
								}
							}
						}

						// This runs after the cache checks, so the service state sets the current
						// item's status; when it is neither playing nor paused, the status is left
						// as it is.
						if (isPlayingThisPlaylist &&
							isCurrentItem) {

							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(itemId, CacheState.STREAMING);
									updateView = true;
								} else {
									activity.audioCacheService.setStatus(itemId, CacheState.PLAYING);
									updateView = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(itemId, CacheState.PAUSED);
								updateView = true;
							}
						}
					}
				}
			} else {
				// Without an audio service only the availability flag is checked; statuses stay as
				// they are.
				int numItems = activity.playlist.size();
				for (int i = 0; i < numItems && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String itemId = item.getUri();

						if (activity.audioCacheService.contains(itemId)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(itemId);

							boolean localAudioAvailable = cacheItem.isAvailable();
							boolean playingItem = deviceOnline && activity.isCached(itemId);
							if (localAudioAvailable && !playingItem) {
								activity.audioCacheService.setAvailable(itemId, false);
								updateView = true;
							}
						}
					}
				}
			}
		} else {
			if (activity.playlist != null) {
				AudioCacheService cacheService = activity.audioCacheService;
			}
		}

		return new Boolean(updateView);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean updateView = (Boolean) result;
		// A cancelled task or an unchanged list skips the refresh.
		if (!isCancelled() && updateView) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
