/*
 * Binds the radio activity to the audio cache service. On connect it stores the service, sets
 * serviceReady and requests playback data under its own file name. On disconnect it clears
 * serviceReady and the cache state. Both paths call Audio77183.getActiveIndex and ignore its
 * result.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection2
implements ServiceConnection {
    final Audio77183 activity;

    RadioCacheServiceConnection2(Audio77183 activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.serviceReady = true;
        // The file name differs from the player activity's, so each activity asks for its own
        // cache data.
        this.activity.cacheService.requestPlayback("Audio77183_cache.dat");
        Audio77183.getActiveIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceReady = false;
        Audio77183.clearCacheState(this.activity);
        Audio77183.getActiveIndex();
    }
}
