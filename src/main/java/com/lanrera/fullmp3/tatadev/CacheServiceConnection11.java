/*
 * Binds PlayerActivity to its AudioCacheService. Connection stores the service, sets serviceBound
 * and asks the service to play a fixed cache file name; disconnection clears the flag and calls
 * onCacheDisconnected.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
    final PlayerActivity player;    
    
    CacheServiceConnection11(PlayerActivity activity) {        
        player = activity;
    }    
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Throws ClassCastException if the binder is not a ServiceBinder holding an
        // AudioCacheService.
        player.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        player.serviceBound = true;
        player.audioCacheService.requestPlayback("Audio77140_cache.dat");
        int i = PlayerActivity.getPlaylistIndex();
        return;
    }    
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        player.serviceBound = false;
        PlayerActivity.onCacheDisconnected(player);
        int i = PlayerActivity.getPlaylistIndex();
        return;
    }
}
