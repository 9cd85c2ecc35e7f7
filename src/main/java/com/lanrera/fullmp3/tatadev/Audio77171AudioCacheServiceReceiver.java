/*
 * Reacts to every broadcast it receives, whatever its action or extras, by calling the static
 * Audio77171.shouldTraceCache().
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77171AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio77171 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Audio77171.shouldTraceCache();
    }
}
