package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the cache service; it ignores them.
 */
public class Audio77175AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio77175 activity;

    /**
     * Every broadcast is ignored, and the activity field is not read here.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
