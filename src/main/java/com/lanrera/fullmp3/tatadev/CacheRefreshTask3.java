/*
 * Background task that walks the player's playlist and brings each track's cache entry in line
 * with network state and the audio service's current playback, then refreshes the list adapter on
 * the UI thread if anything changed. doInBackground returns a Boolean that is true only when at
 * least one setAvailable or setStatus call was made, and onPostExecute reads that result. The
 * player field must be assigned before execute is called, because nothing in this class sets it.
 * Without a playlist or cache service, the task does nothing and returns false.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
	Audio77142 player;

	@Override
	protected final Object doInBackground(Object[] arrayOfObject) {
		boolean updated;
		if (this.player.playlist != null && this.player.cacheService != null) {
			boolean mobile = ConnectivityUtils.isNetworkAvailable();
			boolean wifi = ConnectivityUtils.isWifiConnected();
			if (this.player.audioService != null) {
				// Playing states are applied only when the player's playlist matches the
				// service's; otherwise currentTrack is an empty item, so isSame never finds a
				// current track.
				boolean onlinetrack = this.player.playlist.matches(this.player.audioService.getPlaylist());
				AudioItem currentTrack = onlinetrack ? this.player.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.player.playlist.size();
				updated = false;
				// isCancelled is checked before each track so a cancelled task stops early; any
				// changes already made to the cache stay in place.
				for (int i = 0; i < count && !isCancelled(); ++i) {
					AudioItem track = this.player.playlist.getItem(i);
					if (track == null) {
						continue;
					}
					String trackKey = track.getUri();
					boolean songplaying = AudioItem.isSame(track, currentTrack);
					if (this.player.cacheService.contains(trackKey)) {
						CacheItem cacheItem = this.player.cacheService.getItem(trackKey);
						// clear the availability flag unless the cached copy may be used
						if (cacheItem.isAvailable() && !(mobile && this.player.isDownloaded(trackKey))) {
							this.player.cacheService.setAvailable(trackKey, false);
							updated = true;
						}
						CacheState cacheState = cacheItem.getState();
						// start queued downloads
						if (wifi && cacheState == CacheState.QUEUED) {
							if (track.isDownloadable() && !this.player.cacheService.isDownloaded(trackKey)) {
								this.player.cacheService.download(track.getUri(), false, false);
							}
						}
						// reset playing states of tracks that are not the current one
						else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!onlinetrack || !songplaying)) {
							this.player.cacheService.setStatus(trackKey, CacheState.STOPPED);
							updated = true;
						}
					}
					// This runs whether or not the track was found in the cache; a current track
					// that is neither playing nor paused keeps its state.
					if (onlinetrack && songplaying) {
						if (this.player.audioService.isPlaying()) {
							if (this.player.audioService.isStreaming()) {
								this.player.cacheService.setStatus(trackKey, CacheState.STREAMING);
								updated = true;
							} else {
								this.player.cacheService.setStatus(trackKey, CacheState.PLAYING);
								updated = true;
							}
						} else if (this.player.audioService.isPaused()) {
							this.player.cacheService.setStatus(trackKey, CacheState.PAUSED);
							updated = true;
						}
					}
				}
			} else {
				// Without an audio service, only availability flags are cleared here; playback
				// states are left unchanged.
				int count = this.player.playlist.size();
				updated = false;
				for (int i = 0; i < count && !isCancelled(); ++i) {
					AudioItem track = this.player.playlist.getItem(i);
					if (track == null) {
						continue;
					}
					String trackKey = track.getUri();
					if (this.player.cacheService.contains(trackKey)
							&& this.player.cacheService.getItem(trackKey).isAvailable()
							&& !(mobile && this.player.isDownloaded(trackKey))) {
						this.player.cacheService.setAvailable(trackKey, false);
						updated = true;
					}
				}
			}
		} else {
			updated = false;
		}
		return new Boolean(updated);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean updated = (Boolean) result;
		// A cancelled task never refreshes the list, even if it had already changed cache entries.
		if (!this.isCancelled() && updated.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
