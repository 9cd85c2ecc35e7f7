/*
 * Connects the owner screen to the bound audio service. It stores the service, refreshes the seek
 * bar and reconciles the screen's playlist with the service's. A missing or empty service playlist
 * is replaced by the screen's. A service playlist that differs is taken over by the screen and
 * pushed into its list adapter. Disconnecting only clears serviceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77128ServiceConnection implements ServiceConnection {
	final Audio77128 owner;

	Audio77128ServiceConnection(Audio77128 context) {
		owner = context;
	}

	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		owner.audioService = (AudioService) ((ServiceBinder) service).getService();
		owner.serviceBound = true;
		owner.updateSeekBar();
		Audio77128.access$3900();
		if (owner.audioService.getPlaybackState() == PlaybackState.Paused) {
			Audio77128.access$6400(owner);
		}
		// The audioService check holds by now, since it was just assigned and dereferenced;
		// nothing is reconciled when the screen has no playlist.
		if ((owner.playlist != null) && (owner.audioService != null)) {
			Playlist playlist = owner.audioService.getPlaylist();
			if ((playlist == null) || (playlist.size() == 0)) {
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.reload();
				owner.audioService.setCurrentTrack(Audio77128.access$4600());
			} else if (owner.playlist.isDifferentFrom(playlist)) {
				owner.playlist = playlist;
				owner.audioService.reload();
				owner.audioService.setCurrentTrack(Audio77128.access$4600());
				Audio77128.access$4600();

				PlaylistAdapter adapt = (PlaylistAdapter) owner
						.getListAdapter();
				// getListAdapter returns null when no adapter has been set, and then the adapter
				// update is skipped.
				if (adapt != null) {
					adapt.setPlaylist(playlist);
				}
			}
			Audio77128.access$4600();
			// With listNeedsRefresh set, two more owner helpers run after reconciliation.
			if (owner.listNeedsRefresh) {
				Audio77128.access$7200(owner);
				Audio77128.access$7300(owner);
			}
		}
		Audio77128.access$6700(owner);
	}

	public final void onServiceDisconnected(ComponentName className) {
		owner.serviceBound = false;
	}
}
