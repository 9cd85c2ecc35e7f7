/*
 * Reconciles the cache entries of the Audio77156 activity's playlist with network state and the
 * playback service on a background thread. An entry marked available loses that mark unless the
 * network is up and the activity reports the item as cached. The current item takes the service's
 * playing, streaming or paused state. Other items that are playing or streaming become STOPPED.
 * The list is redrawn only on change.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskTwo extends AsyncTask {
	/**
	 * Dereferenced without a null check in doInBackground, so it must be set before execution.
	 */
	Audio77156 activity;

	// Brings the cache states of the playlist items in line with the playback service; returns whether anything changed.
	@Override protected Object doInBackground(Object[] params) {
		boolean changed = false;
		// Without a playlist or cache service, false is returned and the list is not redrawn.
		if (this.activity.playlist == null || this.activity.cacheService == null) { return new Boolean(changed); }
		boolean connected = ConnectivityUtils.isNetworkAvailable();
		boolean playlistOnlineMode = ConnectivityUtils.isWifiConnected();
		// With no playback service, only availability is checked, and a cancel returns the partial
		// result.
		if (this.activity.audioService == null) {
			int count = this.activity.playlist.size();
			for (int i = 0; i < count; ++i) {
				if (this.isCancelled()) { return new Boolean(changed); }
				AudioItem item = this.activity.playlist.getItem(i);
				if (item == null) { continue; }
				String cacheKey = item.getUri();
				if (!this.activity.cacheService.contains(cacheKey)) { continue; }
				CacheItem ci = this.activity.cacheService.getItem(cacheKey);
				if (ci.isAvailable() && !(connected && this.activity.isCached(cacheKey))) { this.activity.cacheService.setAvailable(cacheKey, false); changed = true; }
			}
			return new Boolean(changed);
		}
		// A non-matching service playlist makes hasPlaylist false, so no item reaches the status
		// updates.
		boolean hasPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
		AudioItem currentItem = hasPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
		int count = this.activity.playlist.size();
		for (int i = 0; i < count; ++i) {
			if (this.isCancelled()) break;
			AudioItem item = this.activity.playlist.getItem(i);
			if (item == null) { continue; }
			String cacheKey = item.getUri();
			boolean isCurrentItem = AudioItem.isSame(item, currentItem);
			if (this.activity.cacheService.contains(cacheKey)) {
				CacheItem ci = this.activity.cacheService.getItem(cacheKey);
				if (ci.isAvailable()) { if (!(connected && this.activity.isCached(cacheKey))) { this.activity.cacheService.setAvailable(cacheKey, false); changed = true; } }
				CacheState state = ci.getState();
				// On Wi-Fi, a QUEUED downloadable item that is not downloaded yet starts
				// downloading, and this does not set changed.
				if (playlistOnlineMode && state == CacheState.QUEUED) {
					if (item.isDownloadable() && !this.activity.cacheService.isDownloaded(cacheKey)) { this.activity.cacheService.download(item.getUri(), false, false); }
				} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!hasPlaylist || !isCurrentItem)) { this.activity.cacheService.setStatus(cacheKey, CacheState.STOPPED); changed = true; }
			}
			// For the current item, a playing service sets STREAMING or PLAYING, a paused one sets
			// PAUSED, and any other state changes nothing.
			if (!hasPlaylist || !isCurrentItem) { continue; }
			if (this.activity.audioService.isPlaying()) {
				if (this.activity.audioService.isStreaming()) { this.activity.cacheService.setStatus(cacheKey, CacheState.STREAMING); changed = true; continue; }
				this.activity.cacheService.setStatus(cacheKey, CacheState.PLAYING); changed = true; continue;
			}
			if (!this.activity.audioService.isPaused()) { continue; }
			this.activity.cacheService.setStatus(cacheKey, CacheState.PAUSED); changed = true;
		}
		return new Boolean(changed);
	}

	@Override protected void onCancelled() {
	}

	@Override protected void onPostExecute(Object result) {
		Boolean changed = (Boolean)result;
		// Cancelled or unchanged results skip the adapter refresh.
		if (this.isCancelled() || !changed.booleanValue()) { return; }
		BaseAdapter rowAdapter = (BaseAdapter)this.activity.getListAdapter();
		if (rowAdapter != null) { rowAdapter.notifyDataSetChanged(); }
	}
}
