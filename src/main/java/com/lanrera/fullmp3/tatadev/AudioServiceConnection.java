/*
 * Connects the player activity to the playback service when the binding completes. It stores the
 * service, marks it connected, refreshes the seek bar and play state, and then reconciles the
 * activity's playlist with the one the service holds. If the service holds a non-empty playlist
 * that matches the activity's, the activity adopts the service's instance and points the list
 * adapter at it. If the service holds no playlist, the activity's own playlist is pushed into the
 * service. On disconnect only the connected flag is cleared, so audioService keeps its last
 * reference.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    
    final Audio77135 activity;
    
    AudioServiceConnection(Audio77135 context) {
        this.activity = context;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio77135.refreshPlayState();
        
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.showPausedState();
        }
        
        // Reconciliation is skipped when the activity has no playlist of its own; the service
        // state is still updated at the end.
        if (activity.playlist != null && activity.audioService != null) {
            boolean hasServicePlaylist = false;
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            
            // If the service holds a non-empty playlist that does not match, neither side changes
            // and the activity keeps its own list.
            if (servicePlaylist != null && servicePlaylist.getCount() != 0) {
                hasServicePlaylist = activity.playlist.matches(servicePlaylist);
                if (hasServicePlaylist) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.syncPlaylist();
                    AudioService service1 = activity.audioService;
                    int soundType = Audio77135.getSoundType();
                    service1.setSoundType(soundType);
                    Audio77135.getSoundType();
                    PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // A null or empty service playlist is replaced by the activity's list, then synced
                // and given the current sound type, the same steps as the matching branch.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                AudioService service1 = activity.audioService;
                int soundType = Audio77135.getSoundType();
                service1.setSoundType(soundType);
            }
            
            Audio77135.getSoundType();
            // The restore runs whichever branch was taken, and the playlist is restored before the
            // list position.
            if (activity.needsPlaylistSync) {
                activity.restorePlaylist();
                activity.restoreListPosition();
            }
        }
        
        activity.updateServiceState();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
}
