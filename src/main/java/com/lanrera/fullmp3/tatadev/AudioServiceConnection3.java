package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service.
 */
final class AudioServiceConnection3 implements ServiceConnection {

	final PlaybackActivity activity;

	AudioServiceConnection3(PlaybackActivity parent) {
		this.activity = parent;
	}

	/**
	 * The binder must be a ServiceBinder; any other type throws ClassCastException here.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		this.activity.audioService =
			(AudioService) ((ServiceBinder) binder).getService();
		this.activity.serviceConnected = true;
		activity.refreshSeekBar();
		PlaybackActivity.refreshPlaybackUi();

		// Show the paused state if the service is paused.
		if (this.activity.audioService.getState() == PlaybackState.Paused) {
			PlaybackActivity.showPausedState(this.activity);
		}

		// Bring the playlists of the activity and the service in line.
		if (this.activity.playlist != null &&
		    this.activity.audioService != null) {
			Playlist servicePlaylist =
				this.activity.audioService.getPlaylist();

			boolean updateServicePlaylist = false;
			// A null or empty service playlist counts as none, and the activity's playlist is
			// given to the service.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// A non-empty, different service playlist wins: the activity adopts it, and the
				// adapter gets the same object.
				if (this.activity.playlist.isDifferentFrom(servicePlaylist)) {
					// We have a different playlist to the service so update ours.
					this.activity.playlist = servicePlaylist;
					this.activity.audioService.refreshPlaylist();
					this.activity.audioService.setPlayOrder(PlaybackActivity.getPlayOrder());
					PlaybackActivity.getPlayOrder();
					PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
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
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.refreshPlaylist();
				this.activity.audioService.setPlayOrder(PlaybackActivity.getPlayOrder());
			}

			PlaybackActivity.getPlayOrder();
			// A pending sync is applied only after both sides hold the same playlist, then the
			// list position is restored.
			if (this.activity.pendingPlaylistSync) {
				PlaybackActivity.applyPendingPlaylistSync(this.activity);
				PlaybackActivity.restoreListPosition(this.activity);
			}
		}

		PlaybackActivity.updateControls(this.activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.serviceConnected = false;
	}
	
}
