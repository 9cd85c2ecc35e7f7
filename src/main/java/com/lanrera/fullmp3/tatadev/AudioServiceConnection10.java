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
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		activity.updateModeIndicators();
		// The time starts flashing only when the service reports Paused.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.startTimeFlashing();
		}
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist newPlaylist = activity.audioService.getPlaylist();
			// A non-empty service playlist replaces ours only when it matches ours, and the
			// adapter is rebound to it; a null or empty one is given ours.
			if (newPlaylist != null && newPlaylist.size() != 0) {
				if (activity.playlist.matches(newPlaylist)) {
					activity.playlist = newPlaylist;
					activity.audioService.refresh();
					activity.audioService.setPlayOrder(activity.getShuffleMode());
					activity.getShuffleMode();
					final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(newPlaylist);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setPlayOrder(activity.getShuffleMode());
			}
			activity.getShuffleMode();
			// A pending sync hands the playlist over and redraws the list once it is settled.
			if (activity.needsSync) {
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
			}
		}
		activity.resetCacheState();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the bound flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
