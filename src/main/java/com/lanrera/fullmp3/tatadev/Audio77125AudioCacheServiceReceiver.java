package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity field but does no work for any broadcast.
 */
public class Audio77125AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio77125 activity;

	@Override public void onReceive(Context context, Intent intent) {		
		// Cache service broadcasts are not acted on here.
	}
	
}
