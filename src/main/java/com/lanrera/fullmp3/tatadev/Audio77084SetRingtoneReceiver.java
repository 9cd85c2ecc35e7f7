/*
 * Receives ringtone-service broadcasts for an Audio77084 screen; onReceive reads the action and
 * compares it with the ringtone-set and error actions, but no outcome changes the screen or any
 * other state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77084SetRingtoneReceiver extends BroadcastReceiver {

    final Audio77084 activity;

    public Audio77084SetRingtoneReceiver(Audio77084 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
        }

    }

}
