/*
 * Walks the activity's playlist off the UI thread and brings each entry's record in the cache
 * service into line with network state and with the audio service's playback. It then refreshes
 * the list view only if anything changed. doInBackground returns a Boolean flag that onPostExecute
 * reads. With no audio service, only availability is updated. Otherwise, queued entries may be
 * downloaded on Wi-Fi and play states are stopped or set for the current item.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Asynchronously scans the playlist updating the availability and states of the cache entries
final class PlayerCacheSyncTask2
  extends AsyncTask {
	/**
	 * Not set by any constructor, so it must be assigned before the task executes; doInBackground
	 * reads it on the first line.
	 */
	Audio77175 activity;

	@Override
	protected final Object doInBackground(Object params[]) {
		boolean updateListStatus = false;
		String key = null;
		AudioItem current = null;

		// Without a playlist or a bound cache service, nothing is scanned and the result is false.
		if (activity.playlist != null && activity.audioCacheService != null) {

			final boolean isNetworkUp = ConnectivityUtils.isNetworkAvailable();
			final boolean isWiFiOnly = ConnectivityUtils.isWifiConnected();
			final int plLength = activity.playlist.size();

			// If we have an audio service and states must update...
			if (activity.audioService != null) {

				// Is this playlist also be played by the service?
				boolean isSameList = activity.playlist.matches(activity.audioService.getPlaylist());
				if (isSameList) {
					current = activity.audioService.getCurrentItem();
				} else {
					// When the service plays a different list, current is the empty item and
					// isSameList stays false, so no entry is marked as current below.
					current = AudioItem.empty();
				}

				// isCancelled is checked before each item, so a cancel stops the scan between
				// entries. Null items are skipped.
				for (int index = 0; index < plLength && !isCancelled(); index++) {
					AudioItem item = activity.playlist.getItem(index);

					if (item == null)
						continue;

					key = item.getUri();
					boolean isCurrent = AudioItem.isSame(item, current);

					if (activity.audioCacheService.contains(key)) {

						CacheItem cache = activity.audioCacheService.getItem(key);
						// An available entry is marked unavailable unless the network is up and
						// the activity reports the track as cached. For example, with the network
						// down, every available entry in the cache becomes unavailable.
						if (cache.isAvailable()
							&& !(isNetworkUp && activity.isTrackCached(key))) {
							activity.audioCacheService.setAvailable(key, false);
							updateListStatus = true;
						}

						CacheState state = cache.getState();
						// A QUEUED entry is downloaded only while Wi-Fi is connected, and only if
						// it is downloadable and not yet downloaded.
						if (isWiFiOnly && state == CacheState.QUEUED) {

							// Is it a stream that is not local?
							if (item.isDownloadable() && !activity.audioCacheService.isDownloaded(key)) {
								activity.audioCacheService.download(item.getUri(), false, false);
							}

						} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {

							// A PLAYING or STREAMING entry that is not the current item of the
							// list the service is playing is set to STOPPED.
							if (!isSameList || !isCurrent) {
								activity.audioCacheService.setStatus(key, CacheState.STOPPED);
								updateListStatus = true;
							}

						}
					}

					// This runs even when the cache has no record for the key. The current item
					// becomes STREAMING or PLAYING while the service plays, and PAUSED when it is
					// paused. Otherwise its state is left as it was.
					if (isSameList && isCurrent) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) {
								activity.audioCacheService.setStatus(key, CacheState.STREAMING);
								updateListStatus = true;
							} else {
								activity.audioCacheService.setStatus(key, CacheState.PLAYING);
								updateListStatus = true;

							}
						} else if (activity.audioService.isPaused()) {
							activity.audioCacheService.setStatus(key, CacheState.PAUSED);
							updateListStatus = true;
						}
					}
				}
			} else {
				// Only scan the list marking those items we cannot play
				// anymore
				for (int index = 0; index < plLength && !isCancelled(); index++) {
					AudioItem item = activity.playlist.getItem(index);

					if (item == null)
						continue;

					key = item.getUri();

					if (activity.audioCacheService.contains(key)) {
						CacheItem cache = activity.audioCacheService.getItem(key);
						if (cache.isAvailable()) {
							if (!(isNetworkUp && activity.isTrackCached(key))) {
								activity.audioCacheService.setAvailable(key, false);
								updateListStatus = true;
							}
						}
					}
				}
			}
		}

		// true means at least one entry's availability or state was written during the scan.
		return new Boolean(updateListStatus);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		final Boolean update = (Boolean) result;
		// After a cancel nothing is refreshed; otherwise the adapter is notified only when the
		// scan changed something.
		if (!isCancelled() && update.booleanValue()) {
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

	}
}
