/*
 * Runs in the background to bring the cache entries of the activity's playlist in line with
 * connectivity and with what the player is doing, and returns whether any entry changed. With a
 * playback service, a cached item can lose availability, queued items download on wifi, stale
 * playing or streaming states become STOPPED, and the current item's state is rewritten from the
 * player. Without a playback service only availability is adjusted. onPostExecute refreshes the
 * list only when something changed.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask11 extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Must be set before execute, because the constructor leaves it null and every method
	 * dereferences it without a check.
	 */
	Audio77154 activity;

	CacheSyncTask11() {
	}

	@Override
	protected Boolean doInBackground(Void parms[]) {
		boolean updated = false;

		// With no playlist or no cache service nothing is touched and the task returns false.
		if (activity.playlist != null && activity.cacheService != null) {
			// Connectivity is read once, so every item in a pass is judged against the same online
			// and wifi values.
			final boolean online = ConnectivityUtils.isOnline();
			final boolean wifiOnly = ConnectivityUtils.isWifi();

			if (activity.audioService != null) {
				// When the service plays a different list, sameItem never decides a branch,
				// because both checks below also test sameList.
				final boolean sameList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
				final AudioItem currentItem;

				if (sameList)
					currentItem = activity.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();

				final int listCount = activity.playlist.size();

				// The loop stops as soon as cancellation is requested, and any changes already
				// made stay in place.
				for (int i = 0; i < listCount && !this.isCancelled(); i++) {
					final AudioItem listItem = activity.playlist.get(i);

					if (listItem != null) {
						final String listItemId = listItem.getId();
						final boolean sameItem = listItem.isSameAs(currentItem);

						if (activity.cacheService.contains(listItemId)) {
							final CacheItem cacheItem = activity.cacheService
									.getItem(listItemId);

                            //An available cached track is marked as
                            //unavailable unless we're online and it is
                            //kept by the user.
							if (cacheItem.isAvailable()) {
                                final boolean shouldKeep = online &&
                                activity.isKeptByUser(listItemId);

                                if ( ! shouldKeep) {
                                    activity.cacheService.setAvailable(listItemId, false);
                                    updated = true;
                                }
                            }

							final CacheState cacheState = cacheItem.getState();

								//If we are on wifi, process queued tasks
							if (wifiOnly && cacheState == CacheState.QUEUED) {
                                if (listItem.isDownloadable() && ! listItem.getDownload().isComplete())
									activity.cacheService.download(listItem.getId(), false, false);

							//Otherwise stop playing or streaming tracks
                            //unless this is the current track
							} else if ((cacheState == CacheState.PLAYING
									|| cacheState == CacheState.STREAMING)
									&& (!sameList || !sameItem))
							{
								activity.cacheService.setStatus(listItemId, CacheState.STOPPED);
								updated = true;
							}
						}

						// This runs even when the item has no cache entry. A player that is
						// neither playing nor paused leaves the current item's status as it is.
						if (sameList && sameItem) {
                            //Make sure the cache state is accurate for the
                            //current track
							if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(listItemId, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    activity.cacheService.setStatus(listItemId, CacheState.PLAYING);
                                    updated = true;
                                }
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(listItemId, CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
			} else {
                //Mark available cached tracks as unavailable unless we're
                //online and they are kept by the user.
                final int listCount = activity.playlist.size();

				for (int i = 0; i < listCount && !this.isCancelled(); i++) {
					final AudioItem listItem = activity.playlist.get(i);

					if (listItem != null) {
						final String listItemId = listItem.getId();

						if (activity.cacheService.contains(listItemId)) {
							final CacheItem cacheItem = activity.cacheService
									.getItem(listItemId);

							if (cacheItem.isAvailable()) {
                                final boolean shouldKeep = online &&
                                activity.isKeptByUser(listItemId);

                                if ( ! shouldKeep) {
                                    activity.cacheService.setAvailable(listItemId, false);
                                    updated = true;
                                }
							}
						}
					}
				}
			}
		}

		// True when at least one setAvailable or setStatus call was made during this pass.
		return new Boolean(updated);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Boolean updated) {
		// The adapter is redrawn only after a completed, uncancelled run that changed at least one
		// entry.
		if (!this.isCancelled() && updated.booleanValue()) {
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();

			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}
}
