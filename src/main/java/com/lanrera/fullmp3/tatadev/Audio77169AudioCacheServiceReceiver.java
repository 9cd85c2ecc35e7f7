package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Audio77169 never registers this receiver, and nothing in this class assigns its activity field.
 */
public class Audio77169AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio77169 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts need no handling on this screen.
	}
}
