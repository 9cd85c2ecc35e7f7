/*
 * Receives audio cache broadcasts for Audio77132; onReceive returns without touching the activity
 * field or reading the intent.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77132AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio77132 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
