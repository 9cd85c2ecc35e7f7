/*
 * Connects Audio77123 to the cache service. On connect it stores the service, sets serviceBound
 * and calls requestPlayback with a fixed cache file name. On disconnect it clears the flag and
 * resets the cache state. Both paths end by calling getPlaylistMode and discard its result.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123, ServiceBinder, AudioCacheService

final class CacheServiceConnection3 implements ServiceConnection
{

    CacheServiceConnection3(Audio77123 owner)
    {
        player = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService. Any other type
        // fails here with ClassCastException.
        player.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        player.serviceBound = true;
        player.audioCacheService.requestPlayback("Audio77123_cache.dat");
        player.getPlaylistMode();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Clears the bound flag before resetCacheState runs.
        player.serviceBound = false;
        player.resetCacheState();
        player.getPlaylistMode();
    }

    final Audio77123 player;
}
