package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio77126 to the audio service: shows the service's state, hands the playlist to a
 * service without one or adopts the service's copy of it, then matches the tracks' cache entries.
 */
final class Audio77126ServiceConnection implements ServiceConnection {
	final Audio77126 activity;

	Audio77126ServiceConnection(final Audio77126 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceStarted = true;
		activity.updateSeekBar();
		Audio77126.updateModeIndicators(activity);
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio77126.startProgressTicker(activity);
		}
		if (activity.playlist != null) {
			Playlist playing = activity.audioService.getPlaylist();
			if (playing == null || playing.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
			} else if (activity.playlist.matches(playing)) {
				// The screen, its adapter and the service then share one playlist.
				activity.playlist = playing;
				activity.audioService.refresh();
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playing);
				}
			}
			if (activity.needsListRestore) {
				Audio77126.syncServicePlaylist(activity, activity.playlist);
				Audio77126.refreshList(activity, activity.getListView());
			}
		}
		activity.resetCacheState();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.serviceStarted = false;
	}
}
