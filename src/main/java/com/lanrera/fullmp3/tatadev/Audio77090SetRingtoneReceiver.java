/*
 * Compares each action broadcast by the ringtone service against its ringtone-set and error
 * actions; neither match reads any extras or touches the Audio77090 owner.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results broadcast by the Ringtone Service.
 */
public class Audio77090SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Owner
     */
    final Audio77090 owner;

    public Audio77090SetRingtoneReceiver(Audio77090 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
        }
    }
}
