package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs cache entry flags and states with the network and the service's current track, away from
 * the UI thread. player must be set before execute.
 */
final class CacheRefreshTask3 extends AsyncTask {
	Audio77142 player;

	@Override
	protected final Object doInBackground(Object[] arrayOfObject) {
		boolean updated;
		// With no playlist or no cache service, nothing changes and the list is not redrawn.
		if (this.player.playlist != null && this.player.audioCacheService != null) {
			boolean mobile = ConnectivityUtils.isMobileNetwork();
			boolean wifi = ConnectivityUtils.isWifiNetwork();
			if (this.player.audioService != null) {
				// onlinetrack is true only when the service holds this same playlist.
				boolean onlinetrack = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
				// For another playlist, an empty item is compared instead of the service's item.
				AudioItem currentTrack = onlinetrack ? this.player.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.player.playlist.size();
				updated = false;
				// isCancelled is checked on every pass so that a cancel stops the loop between
				// tracks.
				for (int i = 0; i < count && !isCancelled(); ++i) {
					AudioItem track = this.player.playlist.get(i);
					// Null entries are skipped.
					if (track == null) {
						continue;
					}
					String trackKey = track.getKey();
					boolean songplaying = track.isSameAs(currentTrack);
					if (this.player.audioCacheService.contains(trackKey)) {
						CacheItem cacheItem = this.player.audioCacheService.getItem(trackKey);
						// clear the availability flag unless the cached copy may be used
						if (cacheItem.isAvailable() && !(mobile && Audio77142.isCacheActive(this.player, trackKey))) {
							this.player.audioCacheService.setAvailable(trackKey, false);
							updated = true;
						}
						CacheState cacheState = cacheItem.getState();
						// start queued downloads
						if (wifi && cacheState == CacheState.QUEUED) {
							if (track.isDownloadable() && !track.getSource().isLocal()) {
								this.player.audioCacheService.download(track.getKey(), false, false);
							}
						}
						// reset playing states of tracks that are not the current one
						else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!onlinetrack || !songplaying)) {
							this.player.audioCacheService.setStatus(trackKey, CacheState.STOPPED);
							updated = true;
						}
					}
					// Runs after the reset above so the current track's real state wins. If it is
					// neither playing nor paused, its state is left unchanged.
					if (onlinetrack && songplaying) {
						if (this.player.audioService.isPlaying()) {
							if (this.player.audioService.isStreaming()) {
								this.player.audioCacheService.setStatus(trackKey, CacheState.STREAMING);
								updated = true;
							} else {
								this.player.audioCacheService.setStatus(trackKey, CacheState.PLAYING);
								updated = true;
							}
						} else if (this.player.audioService.isPaused()) {
							this.player.audioCacheService.setStatus(trackKey, CacheState.PAUSED);
							updated = true;
						}
					}
				}
			} else {
				// Without the playback service there is no current track, so only availability
				// flags are cleared.
				int count = this.player.playlist.size();
				updated = false;
				for (int i = 0; i < count && !isCancelled(); ++i) {
					AudioItem track = this.player.playlist.get(i);
					if (track == null) {
						continue;
					}
					String trackKey = track.getKey();
					if (this.player.audioCacheService.contains(trackKey)
							&& this.player.audioCacheService.getItem(trackKey).isAvailable()
							&& !(mobile && Audio77142.isCacheActive(this.player, trackKey))) {
						this.player.audioCacheService.setAvailable(trackKey, false);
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
		// The adapter redraws only when something changed and the task was not cancelled.
		if (!this.isCancelled() && updated.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
