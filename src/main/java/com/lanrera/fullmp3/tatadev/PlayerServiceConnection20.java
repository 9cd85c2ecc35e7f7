/*
 * Handles binding to the playback service for the playlist screen. On connect it stores the
 * service, lets the activity react and syncs paused state. It then reconciles the two playlists
 * and applies any pending saved state once, before updating the controls. On disconnect only the
 * bound flag is cleared; the service reference is kept.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection20 implements ServiceConnection {
	final PlaylistActivity player;

	PlayerServiceConnection20(PlaylistActivity player) {
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		player.service = (AudioService) ((ServiceBinder) service).getService();
		player.serviceBound = true;
		player.onPlaybackServiceBound();

		PlaylistActivity.refreshPlaybackState();

		if (player.service.getState() == PlaybackState.Paused) {
			PlaylistActivity.syncPausedState(player);
		}

		if ((player.playlist != null)
				&& (player.service != null)) {
			final Playlist p = player.service.getPlaylist();
			// An empty or missing service playlist takes the activity's playlist, and the saved
			// state is restored into the service.
			if ((p == null)
					|| (p.size() == 0)) {
				player.service.setPlaylist(player.playlist);
				player.service.notifyPlaylistChanged();
				player.service.restoreState(PlaylistActivity
						.getSavedState());
			} else if (player.playlist.matches(p)) {
				player.playlist = p;
				player.service.notifyPlaylistChanged();
				player.service.restoreState(PlaylistActivity
						.getSavedState());
				PlaylistActivity.getSavedState();
				PlaylistAdapter adapter = (PlaylistAdapter) player
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(p);
				}
			}

			PlaylistActivity.getSavedState();
			// The pending restore is applied and then finished, so it runs once per request.
			if (player.pendingRestore) {
				PlaylistActivity.applyPendingState(player);
				PlaylistActivity.finishPendingState(player);
			}
		}

		// Runs even without a playlist, so the controls always reflect the newly bound service.
		PlaylistActivity.updateControls(player);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		player.serviceBound = false;
	}
}
