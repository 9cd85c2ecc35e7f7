/*
 * Links an Audio77064 activity to the audio cache service. On connect it stores the service and a
 * bound flag on the activity; on disconnect it clears that flag and notifies the activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection object for the audio cache service. */
final class AudioCacheConnection2 implements ServiceConnection
{
   AudioCacheConnection2( final Audio77064 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected( final ComponentName className, final IBinder binder )
   {
      this.activity.audioCacheService = ( AudioCacheService ) ( ( ServiceBinder ) binder ).getService();
      this.activity.serviceBound = true;

      // This connection passes a file name tied to Audio77064 to requestPlayback, separate from
      // the one the Audio77063 connection uses.
      this.activity.audioCacheService.requestPlayback( "Audio77064_cache.dat" );

      Audio77064.getPlayOrder();
   }

   @Override
   public final void onServiceDisconnected( final ComponentName className )
   {
      this.activity.serviceBound = false;
      Audio77064.onCacheDisconnected( this.activity );
      Audio77064.getPlayOrder();
   }

   final Audio77064 activity;
}
