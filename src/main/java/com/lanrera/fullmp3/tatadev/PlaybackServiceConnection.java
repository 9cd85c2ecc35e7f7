/*
 * On bind, stores the playback service in the host, refreshes the seek bar and views, and
 * reconciles the host's playlist with the service's before resetting cache state. If the service
 * holds a non-empty playlist matching the host's, the host adopts the service's instance and the
 * adapter is pointed at it. If the service's playlist is null or empty, the host's playlist is
 * pushed to the service instead. Disconnect only clears serviceConnected.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the playback service and resyncs playlist state on connect.
 */
final class PlaybackServiceConnection implements ServiceConnection 
{
    final Audio77127 host;
    
    PlaybackServiceConnection(Audio77127 host) {
        this.host = host;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.host.audioService = (AudioService) ((ServiceBinder)service).getService();
        this.host.serviceConnected = true;
        this.host.updateSeekBar();
        this.host.updateViews();
        
        // Only the Paused state starts the host's controlsHelper here.
        if (this.host.audioService.getState() == PlaybackState.Paused) {
            this.host.controlsHelper.start();
        }
        
        if (this.host.playlist != null && this.host.audioService != null) {
            Playlist servicePlaylist = this.host.audioService.getPlaylist();
            
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-matching service playlist is left as it is, and the host keeps its own.
                if (this.host.playlist.matches(servicePlaylist)) {
                    this.host.playlist = servicePlaylist;
                    this.host.audioService.refresh();
                    this.host.audioService.setPlayOrder(this.host.getShuffleMode());
                    this.host.getShuffleMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.host.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.host.audioService.setPlaylist(this.host.playlist);
                this.host.audioService.refresh();
                this.host.audioService.setPlayOrder(this.host.getShuffleMode());
            }
            
            this.host.getShuffleMode();
            // A pending reload resyncs the playlist and rebuilds the list adapter once the
            // playlist has been settled above.
            if (this.host.playlistNeedsReload) {
                this.host.syncPlaylist(this.host.playlist);
                this.host.updateListAdapter(this.host.getListView());
            }
        }
        
        this.host.resetCacheState();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.host.serviceConnected = false;
    }
}
