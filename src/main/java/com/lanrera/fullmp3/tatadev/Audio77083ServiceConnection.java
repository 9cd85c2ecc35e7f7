/*
 * Connection callbacks for Audio77083's audio-service binding. On connect the screen stores the
 * service, marks itself bound, refreshes the seek bar and indicators, settles the playlists, runs
 * any pending sync and resets the cache state. On disconnect only the bound flag is cleared.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio77083 to the audio service and settles the screen's playlist with the service's: a
 * service without tracks takes the screen's playlist, and a service playing the same folder lends
 * the screen its own playlist object.
 */
final class Audio77083ServiceConnection implements ServiceConnection {
	final Audio77083 activity;

	Audio77083ServiceConnection(final Audio77083 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		Audio77083.refreshIndicators(activity);
		// A service that is already paused starts the progress animation as soon as the screen
		// connects.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.progressAnimator.start();
		}
		if (activity.playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// Adopting the service's object makes the screen and the service share one
				// playlist; a non-empty service playlist that does not match is left untouched,
				// and the screen keeps its own.
				if (activity.playlist.matches(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					activity.audioService.refresh();
					activity.audioService.setPlayOrder(activity.getPlaylistMode());
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setPlayOrder(activity.getPlaylistMode());
			}
			// A sync requested before binding runs now that the service exists.
			if (activity.pendingSync) {
				Audio77083.syncServicePlaylist(activity, activity.playlist);
				Audio77083.refreshListAdapter(activity, activity.getListView());
			}
		}
		activity.resetCacheState();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// audioService is not cleared here, so it stays non-null after a disconnect; serviceBound
		// is the flag that changes.
		activity.serviceBound = false;
	}
}
