/*
 * Listens for the ringtone service's result broadcasts on behalf of Audio77138. Both the
 * RINGTONE_SET and ERROR actions are recognised, but neither branch does anything.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77138SetRingtoneReceiver extends BroadcastReceiver {

    final Audio77138 activity;

    public Audio77138SetRingtoneReceiver(Audio77138 owner) {
        activity = owner;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The constant is on the left, so a null action simply matches nothing.
        if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
