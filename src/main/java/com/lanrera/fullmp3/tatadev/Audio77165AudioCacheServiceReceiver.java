package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver for AudioCacheService broadcasts. */
public class Audio77165AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio77165 activity;

	/**
	 * Audio77165.onStart never registers this receiver type.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
