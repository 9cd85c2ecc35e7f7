/*
 * Receives ringtone-setting result broadcasts and reads the action of each one, keeping the
 * Audio77106 activity it was built with.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77106SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio77106 activity;

    /**
     * Stores the given activity unchanged; nothing here checks it for null.
     */
    public Audio77106SetRingtoneReceiver(Audio77106 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Neither result is acted on
        if (!"com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action);
        }
    }
}
