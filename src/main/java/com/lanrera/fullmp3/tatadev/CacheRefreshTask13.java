/*
 * Reconciles each playlist item's cache entry with connectivity and the playback service off the
 * UI thread, then refreshes the list if anything changed. doInBackground revokes availability when
 * offline or when the activity reports a track is not current, starts downloads for queued items,
 * and rewrites statuses to match what the service is doing. Without a playback service only the
 * availability check runs. The returned Boolean drives onPostExecute, which calls
 * notifyDataSetChanged on the list adapter. The activity field has to be set before execute,
 * because doInBackground dereferences it without a null check.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask13 extends AsyncTask {
		Audio77072 activity;
		protected final void onCancelled() {
			/** null method **/
		}
		protected final Object doInBackground(final Object[] args) {
			boolean dataChanged = false;
			// With no playlist or no cache, the task changes nothing and returns false.
			if (this.activity.playlist != null && this.activity.cache != null) {
				final boolean online = ConnectivityUtils.isOnline();
				final boolean autoDownload = ConnectivityUtils.isAutoDownloadEnabled();
				
				if (this.activity.playbackService != null) {
					// contains is true only when the service holds this same playlist. When it
					// does not, AudioItem.empty() is compared instead, and the status updates
					// below also require contains, so they are skipped.
					final boolean contains = this.activity.playlist.isSameAs(this.activity.playbackService.getPlaylist());
					AudioItem playbackItem = null;
					if (contains) {
						playbackItem = this.activity.playbackService.getCurrentItem();
					}
					else {
						playbackItem = AudioItem.empty();
					}
					
					// The size is read once before the loop, and isCancelled is checked on every
					// item, so a cancel stops the scan part way through.
					for (int c = this.activity.playlist.size(), i = 0; i < c && !this.isCancelled(); ++i) {
						final AudioItem item = this.activity.playlist.getItem(i);
						if (item != null) {
							final String id = item.getId();
							final boolean itemPlaying = item.matches((AudioItem)playbackItem);
							// check if we should revoke cache availability
							if (this.activity.cache.contains(id)) {
								final CacheItem cimeta = this.activity.cache.getItem(id);
								// Availability is revoked when the device is offline or the track
								// is not current. For example, online with a current track keeps
								// the entry available.
								if (cimeta.isAvailable() && (!online || !this.activity.isTrackCurrent(id))) {
									this.activity.cache.setAvailable(id, false);
									dataChanged = true;
								}
								
								final CacheState status = cimeta.getStatus();
								// Auto-download applies only to queued entries whose item is
								// cacheable and not local. An entry left playing or streaming is
								// marked stopped unless it is the service's current item.
								if (autoDownload && status == CacheState.QUEUED) {
									if (item.isCacheable() && !item.getSource().isLocal()) {
										this.activity.cache.download(item.getId(), false, false);
									}
								}
								else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
									// check if we should set stopped status
									if (!contains || !itemPlaying) {
										this.activity.cache.setStatus(id, CacheState.STOPPED);
										dataChanged = true;
									}
								}
							}
							
							// check if we need to change item status to something else
							if (contains && itemPlaying) {
								if (this.activity.playbackService.isPlaying()) {
									if (this.activity.playbackService.isStreaming()) {
										this.activity.cache.setStatus(id, CacheState.STREAMING);
										dataChanged = true;
									}
									else {
										this.activity.cache.setStatus(id, CacheState.PLAYING);
										dataChanged = true;
									}
								}
								else if (this.activity.playbackService.isPaused()) {
									this.activity.cache.setStatus(id, CacheState.PAUSED);
									dataChanged = true;
								}
							}
						}
					}
				}
				else {
					
					// Without a playback service only availability is rechecked; statuses are not
					// touched.
					for (int c = this.activity.playlist.size(), i = 0; i < c && !this.isCancelled(); ++i) {
						final AudioItem item = this.activity.playlist.getItem(i);
						if (item != null) {
							final String id = item.getId();
							// check if we should revoke cache availability
							if (this.activity.cache.contains(id)) {
								final CacheItem cimeta = this.activity.cache.getItem(id);
								if (cimeta.isAvailable() && (!online || !this.activity.isTrackCurrent(id))) {
									this.activity.cache.setAvailable(id, false);
									dataChanged = true;
								}
							}
						}
					}
				}
			}
			
			return new Boolean(dataChanged);
		}
		protected final void onPostExecute(final Object result) {
			// A cancelled task skips the refresh even when data changed.
			if (!this.isCancelled() && ((Boolean)result).booleanValue()) {
				
				final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
