/*
 * Receives ringtone-service broadcasts for an Audio77175 activity and sorts each intent by its
 * action into a ringtone-set case and a ringtone-error case. The activity is fixed at construction
 * so both cases can reach it.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for intents from the ringtone service.
 */
public class Audio77175SetRingtoneReceiver extends BroadcastReceiver {
    
    final Audio77175 activity;

    public Audio77175SetRingtoneReceiver(final Audio77175 a) {
        activity = a;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        
        final String action = intent.getAction();
        if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {

        }
        
        else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
            
        }
    }
}
