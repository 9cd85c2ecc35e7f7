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
        // The binder must be a ServiceBinder. Any other type throws ClassCastException.
        this.host.audioService = (AudioService) ((ServiceBinder)service).getService();
        this.host.serviceConnected = true;
        this.host.updateSeekBar();
        Audio77127.updatePlayState();
        
        // A paused service is handled before the playlist resync below.
        if (this.host.audioService.getState() == PlaybackState.Paused) {
            Audio77127.handlePausedService(host);
        }
        
        if (this.host.playlist != null && this.host.audioService != null) {
            Playlist servicePlaylist = this.host.audioService.getPlaylist();
            
            // A non-empty service playlist from the same source replaces ours, so both share one
            // instance. With none, ours is pushed to the service.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty playlist from a different source is left alone, and the activity
                // keeps its own.
                if (this.host.playlist.hasSameSource(servicePlaylist)) {
                    this.host.playlist = servicePlaylist;
                    this.host.audioService.preparePlaylist();
                    this.host.audioService.applyPlaylistSettings(Audio77127.syncPlaylistState());
                    Audio77127.syncPlaylistState();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.host.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.host.audioService.setPlaylist(this.host.playlist);
                this.host.audioService.preparePlaylist();
                this.host.audioService.applyPlaylistSettings(Audio77127.syncPlaylistState());
            }
            
            Audio77127.syncPlaylistState();
            // The saved list position and offset are restored only when a reload was requested.
            if (this.host.playlistNeedsReload) {
                Audio77127.restoreListState(host);
                Audio77127.restoreListOffset(host);
            }
        }
        
        Audio77127.finishServiceConnect(host);
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.host.serviceConnected = false;
    }
}
