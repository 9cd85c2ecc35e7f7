/*
 * Receives audio cache broadcasts for Audio77156 and takes no action on any of them.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77156AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio77156 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
