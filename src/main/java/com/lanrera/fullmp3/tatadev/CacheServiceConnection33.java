/*
 * Handles binding to the cache service for Audio77178: on connect it stores the service, marks it
 * bound and requests playback of that activity's cache file; on disconnect it clears the flag and
 * notifies the activity.
 */
package com.lanrera.fullmp3.tatadev;

final class CacheServiceConnection33 implements android.content.ServiceConnection {

    final Audio77178 activity;

    CacheServiceConnection33(Audio77178 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(android.content.ComponentName className,
            android.os.IBinder service) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or these casts throw
        // ClassCastException.
        activity.cacheService = (com.lanrera.fullmp3.tatadev.AudioCacheService) ((com.lanrera.fullmp3.tatadev.ServiceBinder) service).getService();
        activity.cacheBound = true;
        activity.cacheService.requestPlayback("Audio77178_cache.dat");
        Audio77178.getPlayOrder();
    }

    @Override
    public final void onServiceDisconnected(android.content.ComponentName className) {
        activity.cacheBound = false;
        Audio77178.onCacheDisconnected(activity);
        Audio77178.getPlayOrder();
    }
}
