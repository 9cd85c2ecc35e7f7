/*
 * Connects the owner screen to the audio service. On bind it stores the service, refreshes the
 * seek bar and indicators, reconciles the playlists, and ends by resetting the owner's cache
 * state. Disconnecting only clears serviceBound and leaves audioService set.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77129ServiceConnection implements ServiceConnection {
	final Audio77129 owner;

	Audio77129ServiceConnection(Audio77129 context) {
		owner = context;
	}

	/**
	 * Runs when the playback service binds. If the service has no playlist, this screen's playlist
	 * is pushed into it. If the two playlists match, the screen takes the service's playlist
	 * instead.
	 */
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		owner.audioService = (AudioService) ((ServiceBinder) service).getService();
		owner.serviceBound = true;
		owner.updateSeekBar();
		owner.updateIndicators();
		if (owner.audioService.getState() == PlaybackState.Paused) {
			owner.startBufferIndicator();
		}
		// Nothing is reconciled when the screen has no playlist.
		if ((owner.playlist != null) && (owner.audioService != null)) {
			Playlist playlist = owner.audioService.getPlaylist();
			if ((playlist == null) || (playlist.size() == 0)) {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
				// After each refresh, the play order is set from the owner's shuffle mode.
				owner.audioService.setPlayOrder(owner.getShuffleMode());
			} else if (owner.playlist.matches(playlist)) {
				owner.playlist = playlist;
				owner.audioService.refresh();
				owner.audioService.setPlayOrder(owner.getShuffleMode());
				owner.getShuffleMode();

				// getListAdapter returns null when no adapter is set, and then the adapter is not
				// given the adopted playlist.
				PlaylistAdapter adapt = (PlaylistAdapter) owner
						.getListAdapter();
				if (adapt != null) {
					adapt.setPlaylist(playlist);
				}
			}
			owner.getShuffleMode();
			// The owner's playlist, which may just have been replaced by the service's, goes to
			// syncServicePlaylist, and the list view goes to refreshList.
			if (owner.listNeedsRefresh) {
				owner.syncServicePlaylist(owner.playlist);
				owner.refreshList(owner.getListView());
			}
		}
		owner.resetCacheState();
	}

	public final void onServiceDisconnected(ComponentName className) {
		owner.serviceBound = false;
	}
}
