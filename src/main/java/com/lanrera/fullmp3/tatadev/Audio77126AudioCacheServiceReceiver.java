/*
 * Receives cache service broadcasts for an Audio77126 screen; each one only queries Audio77126's
 * cache debug switch and changes nothing on screen.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77126AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio77126 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Audio77126.isCacheDebugEnabled();
    }
}
