/*
 * Receives audio cache broadcasts and only calls the activity class's static
 * shouldHandleCacheEvents, reading nothing from the intent or context.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77170AudioCacheServiceReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        Audio77170.shouldHandleCacheEvents();
    }

    Audio77170 activity;

    public Audio77170AudioCacheServiceReceiver()
    {
    }
}
