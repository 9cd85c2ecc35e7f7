/*
 * Binds the player screen to the playback service once it connects. It stores the service,
 * refreshes the seek bar and indicators, then reconciles the two playlists. If the service holds
 * no playlist, the screen's playlist is pushed to it. If the service's playlist matches the
 * screen's, the screen adopts the service's instance and its list adapter is pointed at it.
 * Disconnection only clears the bound flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** AudioService ServiceConnection */
final class AudioServiceConnection13 implements ServiceConnection {
	
	final Audio77096 player;
	
	/**
	 * Creates a new AudioServiceConnection.
	 */
	AudioServiceConnection13(Audio77096 player) {
		this.player = player;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder is cast to ServiceBinder and its service to AudioService, so any other binder
		// fails here with a ClassCastException.
		player.audioService = (AudioService) ((ServiceBinder) service).getService();
		
		player.serviceBound = true;
		player.updateSeekBar();
		
		Audio77096.refreshIndicators(player);
		
		if (player.audioService.getState() == PlaybackState.Paused) {
			Audio77096.startLoadingIndicator(player);
		}
		
		if (player.playlist != null && player.audioService != null) {
			final Playlist servicePlaylist = player.audioService.getPlaylist();
			
			// An empty service playlist counts the same as none, so a fresh service is seeded with
			// this screen's playlist, refreshed, and given its play order.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.refresh();
				player.audioService.setPlayOrder(player.getPlaylistMode());
			}
			else {
				// Otherwise a matching service playlist wins, and the list is rebound to it.
				if (player.playlist.matches(servicePlaylist)) {
					player.playlist = servicePlaylist;
					player.audioService.refresh();
					player.audioService.setPlayOrder(player.getPlaylistMode());
					
					player.getPlaylistMode();
					
					// Rebuild our list.
					PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
					
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			
			player.getPlaylistMode();
			
			// This runs after the reconcile above, so the sync uses whichever playlist instance
			// the screen holds by now.
			if (player.playlistNeedsSync) {
				Audio77096.syncServicePlaylist(player, player.playlist);
				Audio77096.refreshList(player, player.getListView());
			}
		}
		
		Audio77096.resetCacheState(player);
	}
	
	/** {@inheritDoc} */
	@Override
	public void onServiceDisconnected(ComponentName className) {
		player.serviceBound = false;
	}
}
