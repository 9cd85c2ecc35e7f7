/*
 * Connects an Audio77161 screen to the playback service. When the binder arrives, it stores the
 * service on the player, marks it bound and refreshes the view. It then reconciles the player's
 * playlist with the one the service holds. After that merge it restores any pending stream and
 * list state, and it redraws the controls. On disconnect only the bound flag is cleared, and the
 * service reference stays on the player.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        
        // The binder must be a ServiceBinder whose getService() returns an AudioService; any other
        // binder throws ClassCastException here. serviceBound is set before onServiceBound runs,
        // so that method already sees the flag as true.
        player.service = (AudioService)(((ServiceBinder)service).getService());
        player.serviceBound = true;
        
        player.onServiceBound();
        
        Audio77161.refreshView();
        
        // Playback the service holds paused stays paused on reconnect; only the controls show it.
        if(player.service.getState() == PlaybackState.Paused) {
            
            Audio77161.updateControls(player);
            
        }
        
        if(player.playlist != null && player.service != null) {
            
            /*
             * merge current playlist
             */
            
            final Playlist servicePlaylist = player.service.getPlaylist();
            
            // An empty or missing service playlist takes the player's one and starts playing. A
            // matching non-empty service playlist replaces the player's one; others change nothing.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                
                /*
                 * service has no playlist
                 */
                
                player.service.setPlaylist(player.playlist);
                
                // In both merge branches play() comes first and the screen's current play order is
                // pushed to the service after it.
                player.service.play();
                player.service.setPlayOrder(Audio77161.currentPlayOrder());
                
            } else if(player.playlist.matches(servicePlaylist)) {
                
                /*
                 * service already has a playlist
                 */
                
                player.playlist = servicePlaylist;
                
                player.service.play();
                player.service.setPlayOrder(Audio77161.currentPlayOrder());
                
                Audio77161.currentPlayOrder();
                
                /*
                 * refresh listview
                 */
                
                final PlaylistAdapter changeAdapter;
                
                // The list adapter is cast to PlaylistAdapter. A null adapter skips the refresh,
                // and no view is updated with the service's playlist on this bind.
                if((changeAdapter = (PlaylistAdapter)player.getListAdapter()) != null) {
                    
                    changeAdapter.setPlaylist(servicePlaylist);
                    
                }
                
            }
             
            Audio77161.currentPlayOrder();
            
            // The restore sits inside the merge block, so it needs a non-null player playlist and
            // a non-null service; with no playlist, a pending restore is skipped on this bind.
            if(player.pendingRestore) {
                
                Audio77161.restoreStream(player);
                Audio77161.restorePlaylistView(player);
                
            }
            
        }
        
        // Controls are redrawn on every connect, whichever merge branch ran, so the paused case
        // above draws them twice.
        Audio77161.updateControls(player);
        
    }

    /**
     * Only the flag changes; player.service still refers to the old service object, so a null test
     * on it does not show that the connection is gone.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        
        /*
         * release player state
         */
        
        player.serviceBound = false;
        
    }
    
    /*
     * player reference
     */
    
    AudioServiceConnection6(Audio77161 n) {
        
        super();
        // The screen whose service fields and static helpers this connection drives.
        player = n;
        
    }
    
    final Audio77161 player;
    
}
