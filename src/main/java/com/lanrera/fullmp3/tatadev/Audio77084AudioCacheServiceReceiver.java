/*
 * Receiver tied to an Audio77084 screen whose onReceive ignores every broadcast it gets.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77084AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio77084 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
