/*
 * Tracks the Audio77161 screen's binding to the cache service. On connect it stores the service,
 * sets cacheBound and requests playback of this screen's own cache file. On disconnect it clears
 * the flag and the cached item states.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection24 implements ServiceConnection {
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        
        player.cacheService = (AudioCacheService)(((ServiceBinder)service).getService());
        player.cacheBound = true;
        
        // The file name is fixed per screen class, so Audio77161 and Audio77162 ask for different
        // cache files.
        player.cacheService.requestPlayback("Audio77161_cache.dat");
        
        Audio77161.currentPlayOrder();
        
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        
        // The flag is cleared before clearCacheStates runs, so that call already sees the cache as
        // unbound.
        player.cacheBound = false;
        
        /*
         * release cache state
         */
        
        Audio77161.clearCacheStates(player);
        
        Audio77161.currentPlayOrder();
        
    }
    
    /*
     * player reference
     */
    
    CacheServiceConnection24(Audio77161 n) {
        
        super();
        player = n;
        
    }
    
    /*
     * player reference
     */
    
    final Audio77161 player;
    
}
