/*
 * Registered for AudioCacheService broadcasts on behalf of Audio77138, but onReceive ignores every
 * broadcast it gets.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for AudioCacheService.
 */
public class Audio77138AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Package-visible and not set by this class.
     */
    Audio77138 activity;

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
