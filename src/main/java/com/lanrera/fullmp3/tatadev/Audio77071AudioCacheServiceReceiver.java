/*
 * Receives audio cache broadcasts for Audio77071 and takes no action; no constructor assigns the
 * activity field.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77071AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio77071 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts need no handling here
	}
}
