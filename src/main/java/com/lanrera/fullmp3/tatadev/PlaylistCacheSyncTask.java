/*
 * Reconciles the cache service's per-item records with the activity's playlist on a background
 * thread. It clears stale availability flags, queues downloads, and rewrites play status so that
 * only the service's current item shows as playing, streaming or paused. It returns whether
 * anything changed, and onPostExecute then refreshes the list adapter.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * An AsyncTask which updates the cache status of the playlist items in the background
 * and refreshes the list when anything changed.
 */
final class PlaylistCacheSyncTask extends AsyncTask {

	/**
	 * This field must be assigned before execute, because doInBackground dereferences it without a
	 * null check.
	 */
	PlaybackActivity activity;

	@Override
	protected Object doInBackground(Object... args) {
		boolean updateList = false;

		if (this.activity.playlist != null && this.activity.audioCacheService != null) {
			// Connectivity is read once per run, so every item is judged against the same two
			// values.
			boolean deviceOnline = ConnectivityUtils.isOnline();
			boolean lowBandwidth = ConnectivityUtils.isMetered();
			if (this.activity.audioService != null) {
				boolean isPlayingThisPlaylist =
					this.activity.playlist.isSameAs(
					  this.activity.audioService.getPlaylist());
				// When the service plays a different playlist, AudioItem.none() stands in as the
				// current item, so no item here can match it.
				AudioItem currentItem =  isPlayingThisPlaylist?
							    this.activity.audioService.getCurrentItem():
							    AudioItem.none();
				int numItems = this.activity.playlist.size();
				// The loop checks isCancelled before each item, so a cancelled run stops partway
				// through.
				for (int i = 0; i < numItems && !isCancelled(); i++) {
					AudioItem item = this.activity.playlist.getItem(i);
					boolean isCurrentItem;
					if (item != null) {
						String itemId = item.getId();
						isCurrentItem = item.isSameItem(currentItem);

						if (this.activity.audioCacheService.contains(itemId)) {
							CacheItem cacheItem =
								this.activity.audioCacheService.getItem(itemId);

							boolean localAudioAvailable = cacheItem.isAvailable();
							// Availability is cleared unless the device is online and
							// isItemPlaying holds for the item; offline, every item marked
							// available is cleared.
							boolean playingItem = deviceOnline && PlaybackActivity.isItemPlaying(activity, itemId);
							if (localAudioAvailable && !playingItem) {
								this.activity.audioCacheService.setAvailable(itemId, false);
								updateList = true;
							}

							CacheState itemStatus = cacheItem.getStatus();
							// When isMetered() is true, a QUEUED item is passed to download, but
							// only if it is downloadable and its source is not local. In every
							// other case, the PLAYING/STREAMING check below applies.
							if (lowBandwidth && itemStatus == CacheState.QUEUED) {
								if (item.isDownloadable() &&
									!item.getSource().isLocal()) {
									this.activity.audioCacheService.download(item.getId(), false, false);
								}
							} else if (itemStatus == CacheState.PLAYING || itemStatus == CacheState.STREAMING) {
								// A PLAYING or STREAMING record left on an item that is no longer
								// the service's current one is reset to STOPPED.
								if (!isPlayingThisPlaylist || !isCurrentItem) {
									this.activity.audioCacheService.setStatus(itemId, CacheState.STOPPED);
									updateList = true;
								}
							}
						}

						// The current item's status is rewritten on every run. Playing maps to
						// STREAMING or PLAYING, and paused maps to PAUSED, so updateList becomes
						// true whenever the service is playing or paused.
						if (isPlayingThisPlaylist &&
							isCurrentItem) {

							if (this.activity.audioService.isPlaying()) {
								if (this.activity.audioService.isStreaming()) {
									this.activity.audioCacheService.setStatus(itemId, CacheState.STREAMING);
									updateList = true;
								} else {
									this.activity.audioCacheService.setStatus(itemId, CacheState.PLAYING);
									updateList = true;
								}
							} else if (this.activity.audioService.isPaused()) {
								this.activity.audioCacheService.setStatus(itemId, CacheState.PAUSED);
								updateList = true;
							}
						}
					}
				}
			} else {
				// Without an audio service, only the availability check runs, and play statuses
				// are left as they are.
				int numItems = this.activity.playlist.size();
				for (int i = 0; i < numItems && !isCancelled(); i++) {
					AudioItem item = this.activity.playlist.getItem(i);
					if (item != null) {
						String itemId = item.getId();

						if (this.activity.audioCacheService.contains(itemId)) {
							CacheItem cacheItem = this.activity.audioCacheService.getItem(itemId);

							boolean localAudioAvailable = cacheItem.isAvailable();
							boolean playingItem = deviceOnline && PlaybackActivity.isItemPlaying(activity, itemId);
							if (localAudioAvailable && !playingItem) {
								this.activity.audioCacheService.setAvailable(itemId, false);
								updateList = true;
							}
						}
					}
				}
			}
		} else {
			if (this.activity.playlist != null) {
				AudioCacheService cacheService = this.activity.audioCacheService;
			}
		}

		return new Boolean(updateList);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean updateList = (Boolean) result;
		// The list is refreshed only for a run that was not cancelled and that reported a change.
		if (!isCancelled() && updateList) {
			BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
