/*
 * Broadcast receiver with an Audio77188 activity field that no constructor here sets; onReceive
 * copies that field into a local.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77188AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio77188 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		@SuppressWarnings("unused")
		Audio77188 activity = this.activity;
	}
}
