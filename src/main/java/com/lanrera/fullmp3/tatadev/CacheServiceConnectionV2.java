/*
 * Binds Audio77068 to AudioCacheService: on connect it stores the service taken from the
 * ServiceBinder, sets cacheBound, calls init with this activity's own cache file name and then
 * access$4600; on disconnect it clears cacheBound and calls access$7400 and access$4600.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2 implements ServiceConnection {
    final Audio77068 activity;
        
    CacheServiceConnectionV2(Audio77068 audio77068) {
        this.activity = audio77068;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder localBinderService) {
        // The cast needs the binder to be a ServiceBinder; any other IBinder throws
        // ClassCastException here.
        ServiceBinder serviceBinder = (ServiceBinder) localBinderService;
        activity.cacheService = (AudioCacheService) serviceBinder.getService();
        activity.cacheBound = true;
        // init runs only after cacheService is assigned; the file name is the Audio77068 one,
        // separate from the Audio77067 cache file.
        activity.cacheService.init("Audio77068_cache.dat");
        Audio77068.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        Audio77068.access$7400(activity);
        Audio77068.access$4600();
    }
}
