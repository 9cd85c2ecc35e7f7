/*
 * On connect, stores the playback service, marks it connected, refreshes the seek bar and mode
 * indicators, and starts the time blink when the service is paused. It then reconciles playlists.
 * When the service holds a non-empty list that matches the activity's, the service's instance
 * replaces the activity's and the adapter is switched to it. When the service has no list, the
 * activity's list is handed over, refreshed and given the play order from getPlaylistMode. Cache
 * state is reset last, and disconnect only clears the flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

//Connection for monitoring the audio playback service
final class RadioServiceConnection implements ServiceConnection {

	private final Audio77155 activity;

	RadioServiceConnection(Audio77155 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceConnected = true;
		activity.refreshSeekBar();
		Audio77155.updateModeIndicators(activity);
		
		// Only a paused service starts the time blink here; other states leave the label as it is.
		if (activity.audioService.getState() == PlaybackState.Paused)
			Audio77155.startTimeBlink(activity);

		if (activity.playlist != null && activity.audioService != null) {
			final Playlist otherList = activity.audioService.getPlaylist();

			if (otherList != null && otherList.size() != 0) {
				if (activity.playlist.matches(otherList)) {
					activity.playlist = otherList;
					activity.audioService.refresh();
					activity.audioService.setPlayOrder(activity.getPlaylistMode());
					activity.getPlaylistMode();
					
                    PlaylistAdapter playListAdapter = (PlaylistAdapter) activity.getListAdapter();

                    if (playListAdapter != null)
                        playListAdapter.setPlaylist(otherList);
				}
			} else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getPlaylistMode());				
			}			

			activity.getPlaylistMode();
			
			// When needsPlaylistSync is set, the activity's list is synced to the service and then
			// shown in the list view.
			if (activity.needsPlaylistSync) {
				Audio77155.syncServicePlaylist(activity, activity.playlist);
				Audio77155.showPlaylist(activity, activity.getListView());
			}
		}

		activity.resetCacheState();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceConnected = false;
	}
}
