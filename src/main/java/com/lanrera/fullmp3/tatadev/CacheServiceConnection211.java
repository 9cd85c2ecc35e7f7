/*
 * Connects Audio77093 to the cache service. On connect it takes the service from the
 * ServiceBinder, marks it bound and asks the service to requestPlayback with an activity-specific
 * file name. On disconnect it clears the bound flag and hands the loss to the activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection211 implements ServiceConnection {
    final Audio77093 activity;

    CacheServiceConnection211(Audio77093 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be a ServiceBinder whose service is an
        // AudioCacheService. Any other binder throws ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.cacheService.requestPlayback("Audio77093_cache.dat");
        Audio77093.getDefaultPlayOrder();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        Audio77093.onCacheServiceLost(activity);
        Audio77093.getDefaultPlayOrder();
    }
}
