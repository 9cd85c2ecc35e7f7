/*
 * Reacts when the audio service binds to Audio77143. It stores the service, refreshes the seek bar
 * and indicators, and starts blinking if playback is paused. It then reconciles playlists: if the
 * service has none, or an empty one, the player's playlist is pushed to it; if the two match, the
 * player adopts the service's instance and points the adapter at it; otherwise neither side is
 * changed here.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
	final Audio77143 player;

	PlaybackServiceConnection4(Audio77143 p) {
		player = p;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		player.audioService = (AudioService) ((ServiceBinder) binder).getService();
		player.serviceConnected = true;
		player.refreshSeekBar();
		player.updateIndicators();
		if (player.audioService.getState() == PlaybackState.Paused) {
			player.startBlinking();
		}
		if (player.playlist != null && player.audioService != null) {
			Playlist servicePlaylist = player.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.refresh();
				player.audioService.setPlayOrder(player.getPlaylistMode());
			} else if (player.playlist.matches(servicePlaylist)) {
				player.playlist = servicePlaylist;
				player.audioService.refresh();
				player.audioService.setPlayOrder(player.getPlaylistMode());
				player.getPlaylistMode();
				PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			player.getPlaylistMode();
			// When pendingPlaylistSync is set, the player's playlist is synced to the service and
			// the list view's adapter is bound again.
			if (player.pendingPlaylistSync) {
				player.syncServicePlaylist(player.playlist);
				player.bindListAdapter(player.getListView());
			}
		}
		// This runs even when the player has no playlist.
		player.resetCacheState();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService still holds its last reference.
		player.serviceConnected = false;
	}
}
