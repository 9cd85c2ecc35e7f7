/*
 * Receives ringtone-setting broadcasts for an Audio77126 screen, comparing the action with the
 * success and error names; no outcome changes the screen it holds or any other state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77126SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio77126 activity;

    public Audio77126SetRingtoneReceiver(final Audio77126 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {}
        else {
            "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
        }
    }
}
