/*
 * Keeps the activity in step with the audio cache service's binding. On connect it stores the
 * service taken from the binder, marks it ready, asks it to play a fixed cache file name and calls
 * access$4600. On disconnect it clears the ready flag and calls two activity helpers.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection53 implements ServiceConnection {
    final Audio77095 activity;

    CacheServiceConnection53(final Audio77095 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
        // throws ClassCastException.
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.serviceReady = true;
        this.activity.audioCacheService.requestPlayback("Audio77095_cache.dat");
        Audio77095.access$4600();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.serviceReady = false;
        Audio77095.access$7400(this.activity);
        Audio77095.access$4600();
    }
}
