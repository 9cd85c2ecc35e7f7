package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service.
 */
final class PlaylistServiceConnection implements ServiceConnection {

	final PlaylistActivity activity;

	PlaylistServiceConnection(PlaylistActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder; any other type throws ClassCastException here.
		activity.audioService =
			(AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		PlaylistActivity.refreshPlaybackUi();

		// Show the paused state if the service is paused.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			PlaylistActivity.showPausedState(activity);
		}

		// Bring the playlists of the activity and the service in line.
		if (activity.playlist != null &&
		    activity.audioService != null) {
			Playlist servicePlaylist =
				activity.audioService.getPlaylist();

			boolean updateServicePlaylist = false;
			// A null or empty service playlist counts as none, and the activity's playlist is
			// given to the service.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// A non-empty, different service playlist wins: the activity adopts it, and the
				// adapter gets the same object.
				if (activity.playlist.isDifferentFrom(servicePlaylist)) {
					// We have a different playlist to the service so update ours.
					activity.playlist = servicePlaylist;
					activity.audioService.refreshPlaylist();
					activity.audioService.setPlayOrder(PlaylistActivity.getPlayOrder());
					PlaylistActivity.getPlayOrder();
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				updateServicePlaylist = true;
			}

			// Play order is set after the playlist is refreshed, on both paths.
			if (updateServicePlaylist) {
				// The service has no playlist so give it ours.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setPlayOrder(PlaylistActivity.getPlayOrder());
			}

			PlaylistActivity.getPlayOrder();
			// A pending sync is applied only once both sides hold the same playlist, then the list
			// position is restored.
			if (activity.pendingPlaylistSync) {
				PlaylistActivity.applyPendingPlaylistSync(activity);
				PlaylistActivity.restoreListPosition(activity);
			}
		}

		PlaylistActivity.updateControls(activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
	
}
