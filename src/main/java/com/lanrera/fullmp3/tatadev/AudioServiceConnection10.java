package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection10 implements ServiceConnection {
	final Audio77185 activity;

	AudioServiceConnection10(final Audio77185 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder binder) {
		// Expects a ServiceBinder; any other binder type throws ClassCastException here.
		activity.audioService = (AudioService) ((ServiceBinder) binder).a();
		activity.serviceBound = true;
		activity.synchronizeSeekBar();
		Audio77185.diagnoseService();
		// skipBack() runs only when the service reports Paused.
		if (activity.audioService.u() == PlaybackState.Paused) {
			activity.skipBack();
		}
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist newPlaylist = activity.audioService.t();
			// A non-empty service playlist replaces ours only when a(newPlaylist) holds, and the
			// adapter is rebound to it; a null or empty one is given ours.
			if (newPlaylist != null && newPlaylist.c() != 0) {
				if (activity.playlist.a(newPlaylist)) {
					activity.playlist = newPlaylist;
					activity.audioService.b();
					activity.audioService.c(Audio77185.getClientName());
					Audio77185.getClientName();
					final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.a(newPlaylist);
					}
				}
			} else {
				activity.audioService.a(activity.playlist);
				activity.audioService.b();
				activity.audioService.c(Audio77185.getClientName());
			}
			Audio77185.getClientName();
			// Reapplies list height and choice once the playlist is settled.
			if (activity.needsSync) {
				activity.setPlaylistHeight();
				activity.setPlaylistChoice();
			}
		}
		activity.updatePlayPauseButton();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the bound flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
