package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio service.
 */
final class Audio77145AudioConnection implements ServiceConnection {

	final Audio77145 activity;

	Audio77145AudioConnection(Audio77145 parent) {
		this.activity = parent;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder; any other type throws ClassCastException here.
		activity.audioService =
			(AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		Audio77145.updateModeIcons(activity);

		// Show the paused state if the service is paused.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio77145.startProgressBlink(activity);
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
				// A non-empty service playlist of the same folder wins: the activity adopts it, and the
				// adapter gets the same object.
				if (activity.playlist.matches(servicePlaylist)) {
					// We have a different playlist to the service so update ours.
					activity.playlist = servicePlaylist;
					activity.audioService.refresh();
					activity.audioService.setPlayOrder(activity.getPlaylistMode());
					activity.getPlaylistMode();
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
				activity.audioService.refresh();
				activity.audioService.setPlayOrder(activity.getPlaylistMode());
			}

			activity.getPlaylistMode();
			// A pending sync is applied only once both sides hold the same playlist, then the list
			// position is restored.
			if (activity.pendingPlaylistSync) {
				Audio77145.syncServicePlaylist(activity, activity.playlist);
				Audio77145.refreshList(activity, activity.getListView());
			}
		}

		activity.resetCacheState();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
	
}
