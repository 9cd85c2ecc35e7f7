/*
 * On connect, stores the AudioService, refreshes the controls, shows the paused state if needed,
 * reconciles the player's playlist with the service's and refreshes the UI; on disconnect, it only
 * clears serviceBound. Reconciliation runs only when the player holds a playlist.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection5 implements ServiceConnection {
	final Audio77150 player;

	PlaybackServiceConnection5(Audio77150 player) {
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		player.audioService = ((AudioService) ((ServiceBinder) binder)
				.getService());
		player.serviceBound = true;

		player.onAudioServiceBound();
		Audio77150.refreshPlaybackControls();

		if (player.audioService.getState() == PlaybackState.Paused) {
			Audio77150.showPausedState(player);
		}

		if ((player.playlist != null) && (player.audioService != null)) {
			Playlist currentPlaylist = player.audioService.getPlaylist();
			// A non-empty service playlist replaces the local one only when they match.
			// A missing or empty one is filled from the local playlist.
			if ((currentPlaylist != null)
					&& (currentPlaylist.size() != 0)) {
				// A non-empty service playlist that does not match is left alone: neither side is
				// replaced and playback is not started here.
				if (player.playlist
						.matches(currentPlaylist)) {


					player.playlist = currentPlaylist;
					player.audioService.startPlayback();
					player.audioService
							.setPlayOrder(Audio77150.syncListPosition());


					Audio77150.syncListPosition();
					PlaylistAdapter adapter = (PlaylistAdapter) player
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(currentPlaylist);
					}
				}
			} else {


				// The service receives the local playlist, starts playback and is given as play
				// order whatever syncListPosition returns.
				player.audioService.setPlaylist(player.playlist);
				player.audioService.startPlayback();
				player.audioService.setPlayOrder(Audio77150.syncListPosition());
			}




			Audio77150.syncListPosition();
			// The pending restore runs after the list sync, with the track first and then the
			// position.
			if (player.playlistSyncPending) {

				Audio77150.restorePendingTrack(player);
				Audio77150.restorePendingPosition(player);
			}
		}
		// This runs even when the player has no playlist.
		Audio77150.refreshUi(player);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		player.serviceBound = false;
	}
}
