/*
 * Broadcast receiver tied to an Audio77176 activity through a field that no constructor here sets,
 * so the field starts null.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77176AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio77176 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Audio77176 activity = this.activity;
	}
}
