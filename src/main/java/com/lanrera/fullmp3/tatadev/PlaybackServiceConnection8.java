/*
 * Service connection that, on binding, stores the playback service on the activity, refreshes the
 * UI and reconciles the activity's playlist with the service's. A missing or empty service
 * playlist is replaced by the activity's. A service playlist that isSameAs the activity's becomes
 * the one held by the activity and its adapter. In any other case neither playlist changes. A
 * pending resume request is then applied and cleared, and finishServiceConnect runs last.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection8 implements ServiceConnection {
	final Audio77163 activity;

	PlaybackServiceConnection8(Audio77163 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		activity.serviceBound = true;
		activity.refreshUi();
		Audio77163.refreshPlaybackUi();
		// If the service is already paused, that state is restored in the activity before the
		// playlist is handled.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio77163.restorePausedState(activity);
		}
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			final PlaylistAdapter adapter;
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setPlaybackMode(Audio77163.getPlaybackMode());
			} else if (activity.playlist.isSameAs(servicePlaylist)) {
				// Adopting the service's instance leaves the activity, the adapter and the service
				// sharing one playlist object.
				activity.playlist = servicePlaylist;
				activity.audioService.refresh();
				activity.audioService.setPlaybackMode(Audio77163.getPlaybackMode());
				Audio77163.getPlaybackMode();
				adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			Audio77163.getPlaybackMode();
			// Resume is applied only after the playlist has been settled, and the request is
			// cleared so that it runs once per request.
			if (activity.resumeRequested) {
				Audio77163.resumeFromSaved(activity);
				Audio77163.clearResume(activity);
			}
		}
		Audio77163.finishServiceConnect(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the bound flag is cleared; audioService keeps its reference.
		activity.serviceBound = false;
	}
}
