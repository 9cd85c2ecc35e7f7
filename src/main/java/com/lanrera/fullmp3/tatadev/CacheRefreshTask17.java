/*
 * Runs off the UI thread to bring each playlist entry's cache record in line with connectivity and
 * the playback service, and reports whether anything was written. With a service bound, each entry
 * is compared to the service's current item. The current entry is marked streaming, playing or
 * paused, other active entries are stopped, and queued entries start downloading on Wi-Fi. Without
 * a service, only availability is revised. onPostExecute then redraws the list adapter on the UI
 * thread if a change was reported and the task was not cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that syncs the cache state of the playlist's items with the
 * current state of the player.
 */
final class CacheRefreshTask17 extends AsyncTask {
	
	/**
	 * Must be assigned before the task executes, because both callbacks dereference it without a
	 * null check.
	 */
	Audio77096 player;

	/** {@inheritDoc} */
	@Override
	protected final void onCancelled() {

	}
	
	/** {@inheritDoc} */
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean needsRefresh = false;
		
		if (player.playlist != null && player.audioCacheService != null) {
			final boolean connected = ConnectivityUtils.isNetworkAvailable();
			final boolean canPrecache = ConnectivityUtils.isWifiConnected();
			
			if (player.audioService != null) {
				boolean playlistMatches = player.playlist.matches(player.audioService.getPlaylist());
				AudioItem serviceItem = null;
				AudioItem playlistItem = null;
				CacheItem cacheItem = null;
				String key = null;
				boolean itemMatches = false;
				CacheState state = null;
				
				// When the playlists differ, the !playlistMatches checks below decide the outcome
				// whatever itemMatches says. The empty item only fills the comparison.
				if (playlistMatches) {
					serviceItem = player.audioService.getCurrentItem();
				}
				else {
					serviceItem = AudioItem.empty();
				}
				
				final int playlistSize = player.playlist.size();
				
				// The cancel check runs once per entry, so a cancelled task stops partway through
				// the list and returns the flag gathered so far.
				for (int i = 0; i < playlistSize; i++) {
					if (isCancelled()) {
						break;
					}
					
					playlistItem = player.playlist.getItem(i);
					
					if (playlistItem == null) {
						continue;
					}
					else {
						key = playlistItem.getUri();
						itemMatches = AudioItem.isSame(playlistItem, serviceItem);
					}
					
					// Available; make sure not to include items currently in use as streams.
					if (player.audioCacheService.contains(key)) {
						cacheItem = player.audioCacheService.getItem(key);
						
						// Availability is only ever cleared here, never set. An available entry is
						// marked unavailable unless the network is up and isCached holds for its
						// key.
						if (cacheItem.isAvailable() && !(connected && Audio77096.isCached(player, key))) {
							player.audioCacheService.setAvailable(key, false);
							needsRefresh = true;
						}
						
						// Start caching any queued items.
						state = cacheItem.getState();
						// Downloads start only on Wi-Fi, only for downloadable items, and only when
						// the cache is incomplete.
						if (canPrecache && state == CacheState.QUEUED) {
							if (playlistItem.isDownloadable() && !player.audioCacheService.isDownloaded(key)) {
								player.audioCacheService.download(playlistItem.getUri(), false, false);
							}
						}
						// Stop playing or streaming items that aren't the current one.
						else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
							// Example: with matching playlists, a streaming entry that is not the
							// service's current item becomes STOPPED, while the current entry is
							// left to the sync step below.
							if (!playlistMatches || !itemMatches) {
								player.audioCacheService.setStatus(key, CacheState.STOPPED);
								needsRefresh = true;
							}
						}
					}
					
					// Sync with our player, if possible.
					if (playlistMatches && itemMatches) {
						// The current entry follows the service: playing and streaming gives
						// STREAMING, playing alone gives PLAYING, and paused gives PAUSED. Any
						// other service state leaves it unchanged. This step runs even when the
						// cache service does not contain the key.
						if (player.audioService.isPlaying()) {
							if (player.audioService.isStreaming()) {
								player.audioCacheService.setStatus(key, CacheState.STREAMING);
								needsRefresh = true;
							}
							else {
								player.audioCacheService.setStatus(key, CacheState.PLAYING);
								needsRefresh = true;
							}
						}
						else if (player.audioService.isPaused()) {
							player.audioCacheService.setStatus(key, CacheState.PAUSED);
							needsRefresh = true;
						}
					}
				}
			}
			else {
				final int playlistSize = player.playlist.size();
				
				for (int i = 0; i < playlistSize; i++) {
					if (isCancelled()) {
						break;
					}
					
					AudioItem item = player.playlist.getItem(i);
					
					if (item == null) {
						continue;
					}
					else {
						String key = item.getUri();
						
						if (player.audioCacheService.contains(key)) {
							CacheItem cacheItem = player.audioCacheService.getItem(key);
							
							if (cacheItem.isAvailable() && !(connected && Audio77096.isCached(player, key))) {
								player.audioCacheService.setAvailable(key, false);
								needsRefresh = true;
							}
						}
					}
				}
			}
		}
		else {
			// We either have no playlist, or no cache service.
			if (player.playlist != null) {
				if (player.audioCacheService == null) {
				}
			}
		}
		
		// needsRefresh is set on every status write, even when the value is unchanged, so a
		// playing current item forces a list redraw on every run.
		return (Boolean) needsRefresh;
	}
	
	/** {@inheritDoc} */
	@Override
	protected final void onPostExecute(Object result) {
		boolean needsRefresh = ((Boolean) result).booleanValue();
		
		// isCancelled is checked again on the UI thread, since the result can arrive after a
		// cancel.
		if (!isCancelled() && needsRefresh) {
			BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
