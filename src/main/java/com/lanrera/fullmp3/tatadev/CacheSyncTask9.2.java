/*
 * Background task that walks the player's playlist and brings cache entries in line with
 * connectivity and playback. doInBackground changes cache flags and states and returns whether
 * anything changed. onPostExecute then refreshes the list adapter only if something did. The
 * player field must be set before execute, and cancelling stops the loop before the next item.
 */
package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask9 extends AsyncTask<Void, Void, Boolean> {
	Audio77148 player;

	@Override
	protected Boolean doInBackground( Void... params ) {
		boolean needsUpdate = false;
		// When either the playlist or the cache service is missing, nothing is touched and false
		// is returned.
		if( this.player.playlist != null && this.player.cacheService != null ) {
			final boolean remoteAvailable = ConnectivityUtils.isOnline();
			final boolean wifiAvailable = ConnectivityUtils.isWifi();
			if( this.player.playerService != null ) {
				// sync with player/playlist state
				final boolean syncCurrent = this.player.playlist.containsPlaylist( this.player.playerService.getPlaylist() );
				final AudioItem current = syncCurrent ? this.player.playerService.getCurrentItem() : AudioItem.empty();
				final int playlistCount = this.player.playlist.size();
				AudioItem item;
				String key;
				boolean current_match;
				CacheItem cacheItem;
				CacheState status;
				for( int i = 0; i < playlistCount && !this.isCancelled(); i++ ) {
					item = this.player.playlist.getItem( i );
					if( item == null ) {
						continue;
					}
					key = item.getKey();
					current_match = item.isSameAs( current );
					if( this.player.cacheService.contains( key ) ) {
						cacheItem = this.player.cacheService.getItem( key );
						if( cacheItem.isAvailable() ) {
							// An available entry is marked unavailable unless the device is online
							// and the key is the current track; for example, while offline every
							// available entry is cleared.
							if( !( remoteAvailable && this.player.isCurrentTrack( key ) ) ) {
								this.player.cacheService.setAvailable( key, false );
								needsUpdate = true;
							}
						}
						status = cacheItem.getState();
						// Queued entries start downloading only on Wi-Fi, and only for streamable
						// items whose metadata is incomplete.
						if( wifiAvailable && status == CacheState.QUEUED ) {
							if( item.isStreamable() && !item.getMeta().isComplete() ) {
								this.player.cacheService.download( item.getKey(), false, false );
							}
						} else if( status == CacheState.PLAYING || status == CacheState.STREAMING ) {
							// An entry left in PLAYING or STREAMING that is not the synced current
							// item is reset to STOPPED.
							if( !syncCurrent || !current_match ) {
								this.player.cacheService.setStatus( key, CacheState.STOPPED );
								needsUpdate = true;
							}
						}
					}
					// The current item's state is then set from the service: STREAMING or PLAYING
					// while playing, PAUSED when paused. This runs even when the key was not in
					// the cache.
					if( syncCurrent && current_match ) {
						if( this.player.playerService.isPlaying() ) {
							if( this.player.playerService.isStreaming() ) {
								this.player.cacheService.setStatus( key, CacheState.STREAMING );
								needsUpdate = true;
							} else {
								this.player.cacheService.setStatus( key, CacheState.PLAYING );
								needsUpdate = true;
							}
						} else if( this.player.playerService.isPaused() ) {
							this.player.cacheService.setStatus( key, CacheState.PAUSED );
							needsUpdate = true;
						}
					}
				}
			} else {
				// Without a player service only the availability rule runs, and play states are
				// left unchanged.
				final int playlistCount = this.player.playlist.size();
				AudioItem item2;
				String key2;
				for( int j = 0; j < playlistCount && !this.isCancelled(); ++j ) {
					item2 = this.player.playlist.getItem( j );
					if( item2 == null ) {
						continue;
					}
					key2 = item2.getKey();
					if( this.player.cacheService.contains( key2 ) ) {
						final CacheItem cacheItem2 = this.player.cacheService.getItem( key2 );
						if( cacheItem2.isAvailable() && !( remoteAvailable && this.player.isCurrentTrack( key2 ) ) ) {
							this.player.cacheService.setAvailable( key2, false );
							needsUpdate = true;
						}
					}
				}
			}
		}
		return Boolean.valueOf( needsUpdate );
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute( Boolean needsUpdate ) {
		// A cancelled task skips the adapter refresh.
		if( this.isCancelled() ) {
			return;
		}
		if( needsUpdate ) {
			final BaseAdapter listAdapter = (BaseAdapter)this.player.getListAdapter();
			if( listAdapter != null ) {
			    listAdapter.notifyDataSetChanged();
			}
		}
	}

}
