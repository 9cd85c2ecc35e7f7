package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver gets callbacks from the audio cache service to indicate
 * its status.
 */
public class Audio77106AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio77106 activity;

    /**
     * Every broadcast is ignored, and nothing here reads the activity field.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
