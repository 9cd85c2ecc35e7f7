/*
 * Binds Audio77067 to AudioCacheService: on connect it stores the service taken from the
 * ServiceBinder, sets cacheBound, calls init with the activity's own cache file name and then
 * access$4600; on disconnect it clears cacheBound and calls access$7400 and access$4600.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection41 implements ServiceConnection {
    final Audio77067 activity;
        
    CacheServiceConnection41(Audio77067 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder localBinderService) {
        // The cast needs the binder to be a ServiceBinder; any other IBinder throws
        // ClassCastException here.
        ServiceBinder serviceBinder = (ServiceBinder) localBinderService;
        activity.cacheService = (AudioCacheService) serviceBinder.getService();
        activity.cacheBound = true;
        // init runs only after cacheService is assigned, and the name differs per activity,
        // keeping Audio77067 and Audio77068 on separate files.
        activity.cacheService.init("Audio77067_cache.dat");
        Audio77067.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        Audio77067.access$7400(activity);
        Audio77067.access$4600();
    }
}
