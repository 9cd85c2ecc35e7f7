/*
 * Connects the player activity to the playback service and reconciles their playlists. On connect
 * it stores the service, refreshes the seek bar and indicators, and then handles the playlist.
 * When the service holds a matching non-empty playlist, the activity adopts the service's copy;
 * when the service's playlist is null or empty, the activity's playlist is pushed to it. Every
 * connect path ends in resetCacheState, and a disconnect only clears isBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
	AudioServiceConnection5(Audio77156 activity) { this.activity = activity; }
	@Override public void onServiceConnected(ComponentName comp, IBinder binder) {
		this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
		this.activity.isBound = true;
		this.activity.updateSeekBar();
		this.activity.updateIndicators();
		// Only the Paused state starts the time blink; other states leave the time view as it is.
		if (this.activity.audioService.getState() == PlaybackState.Paused) { this.activity.startTimeBlink(); }
		if (this.activity.playlist == null || this.activity.audioService == null) { this.activity.resetCacheState(); return; }
		Playlist servicePlaylist = this.activity.audioService.getPlaylist();
		// A non-empty service playlist that does not match leaves both playlists untouched, but
		// the sync step below still runs.
		if (servicePlaylist != null && servicePlaylist.size() != 0) {
			// Adopt the service's playlist when it comes from the same source
			if (this.activity.playlist.matches(servicePlaylist)) {
				this.activity.playlist = servicePlaylist;
				this.activity.audioService.refresh();
				this.activity.audioService.setPlayOrder(this.activity.getPlaylistMode());
				this.activity.getPlaylistMode();
				PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
				if (adapter != null) { adapter.setPlaylist(servicePlaylist); }
			}
		} else {
			this.activity.audioService.setPlaylist(this.activity.playlist);
			this.activity.audioService.refresh();
			this.activity.audioService.setPlayOrder(this.activity.getPlaylistMode());
		}
		this.activity.getPlaylistMode();
		if (this.activity.needsPlaylistSync) {
			this.activity.syncServicePlaylist(this.activity.playlist);
			this.activity.refreshList(this.activity.getListView());
		}
		this.activity.resetCacheState();
	}
	@Override public void onServiceDisconnected(ComponentName comp) {
		this.activity.isBound = false;
	}
	private final Audio77156 activity;
}
