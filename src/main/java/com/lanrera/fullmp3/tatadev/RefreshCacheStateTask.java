/*
 * Background pass over the playlist that brings each cache entry in line with the player: it
 * deactivates entries when offline or not in use, unqueues remote items when throttled, stops
 * entries marked playing or streaming that are not the service's current item, and marks the
 * current item as playing, streaming or paused.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RefreshCacheStateTask extends AsyncTask {
	/**
	 * Must be assigned before execute, since the class has no constructor and doInBackground reads
	 * it on the worker thread.
	 */
	Audio77149 player;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean anythingChanged = false;
		if ((this.player.playlist != null) && (this.player.cacheService != null)) {
			boolean isOnline = ConnectivityUtils.isOnline();
			boolean isThrottled = ConnectivityUtils.isThrottled();
			if (this.player.audioService != null) {

				// Without a match, the current item is AudioItem.empty(), and the later
				// serviceMatchesPlaylist checks keep any item from being treated as current.
				boolean serviceMatchesPlaylist = this.player.playlist.matches(this.player.audioService.getPlaylist());

				AudioItem currentAudioItem = null;
				if (serviceMatchesPlaylist) {
					currentAudioItem = this.player.audioService.getCurrentItem();
				} else {
					currentAudioItem = AudioItem.empty();
				}
				int itemCount = this.player.playlist.size();
				for (int i = 0; (i < itemCount) && (!isCancelled()); i++) {
					AudioItem item = this.player.playlist.getItem(i);
					if (item != null) {


						String key = item.getKey();
						boolean isCurrentPlaylistPosition = item.isSameItem(currentAudioItem);
						if (this.player.cacheService.hasItem(key)) {

							CacheItem cacheItem = this.player
									.cacheService.getItem(key);
							// Example: online, an active entry with isItemInUse false is set
							// inactive; offline, every active entry is.
							if ((cacheItem.isActive())
									&& ((!isOnline) ||
									(!Audio77149.isItemInUse(this.player, key)))) {


								this.player.cacheService.setActive(key, false);

								anythingChanged = true;
							}
							CacheState thisItemState = cacheItem.getState();
							if ((isThrottled) &&
									(thisItemState == CacheState.QUEUED)) {
								// Only cacheable, non-local items are unqueued, and this step does
								// not set anythingChanged, so on its own it triggers no list
								// refresh.
								if ((item.isCacheable()) && (!item.getLocation().isLocal())) {
									this.player.cacheService.setQueued(item.getKey(), false, false);
								}
							} else if (((thisItemState == CacheState.PLAYING) || (thisItemState == CacheState.STREAMING))
									&& ((!serviceMatchesPlaylist) || (!isCurrentPlaylistPosition))) {

								this.player.cacheService.setState(key, CacheState.STOPPED);

								anythingChanged = true;
							}
						}
						// The state is written even when the cache had no entry for this key; a
						// service that is neither playing nor paused leaves it unchanged.
						if ((serviceMatchesPlaylist) && (isCurrentPlaylistPosition)) {
							if (this.player.audioService.isPlaying()) {
								if (this.player.audioService.isStreaming()) {

									this.player.cacheService.setState(key, CacheState.STREAMING);
								} else {

									this.player.cacheService.setState(key, CacheState.PLAYING);
								}

								anythingChanged = true;
							} else if (this.player.audioService.isPaused()) {

								this.player.cacheService.setState(key, CacheState.PAUSED);

								anythingChanged = true;
							}
						}
					}
				}
			} else {
				// With no audio service, only the deactivation rule applies, because there is no
				// current item to compare against.
				int itemCount = this.player.playlist.size();
				for (int i = 0; (i < itemCount) && (!isCancelled()); i++) {
					AudioItem item = this.player.playlist.getItem(i);
					if (item != null) {


						String key = item.getKey();
						if (this.player.cacheService.hasItem(key)) {

							CacheItem cacheItem = this.player.cacheService.getItem(key);
							if ((cacheItem.isActive()) && ((!isOnline) ||
									(!Audio77149.isItemInUse(this.player, key)))) {


								this.player
										.cacheService.setActive(key, false);

								anythingChanged = true;
							}
						}
					}
				}
			}
		}
		return Boolean.valueOf(anythingChanged);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean anythingChanged = (Boolean) result;
		// onPostExecute runs on the UI thread; a cancelled run or a pass that changed nothing
		// leaves the adapter alone.
		if ((!isCancelled()) && (anythingChanged.booleanValue())) {
			BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
