/*
 * Checks the action of each ringtone result broadcast for Audio77171, but no branch changes any
 * state, so every intent, whatever its action, returns without effect.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for SetRingtoneService results (RINGTONE_SET and ERROR); registered in onStart and
 * removed in onStop.
 */
public class Audio77171SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor; onReceive never reads it.
     */
    final Audio77171 activity;
    
    public Audio77171SetRingtoneReceiver(final Audio77171 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // RINGTONE_SET skips the block, and the ERROR comparison's result is discarded, so both
        // outcomes end the same way.
        if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
        }
    }
}
