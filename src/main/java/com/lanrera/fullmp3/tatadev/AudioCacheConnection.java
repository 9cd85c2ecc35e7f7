/*
 * Links an Audio77063 activity to the audio cache service. On connect it stores the service and a
 * bound flag on the activity; on disconnect it clears that flag and notifies the activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection object for the audio cache service. */
final class AudioCacheConnection implements ServiceConnection
{
   AudioCacheConnection( final Audio77063 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected( final ComponentName className, final IBinder binder )
   {
      // Throws ClassCastException unless the binder is a ServiceBinder whose service is an
      // AudioCacheService.
      this.activity.audioCacheService = ( AudioCacheService ) ( ( ServiceBinder ) binder ).getService();
      this.activity.serviceBound = true;
      this.activity.audioCacheService.requestPlayback( "Audio77063_cache.dat" );

      Audio77063.getPlayOrder();
   }

   @Override
   public final void onServiceDisconnected( final ComponentName className )
   {
      this.activity.serviceBound = false;
      Audio77063.onCacheDisconnected( this.activity );
      Audio77063.getPlayOrder();
   }

   final Audio77063 activity;
}
