/*
 * Receives the two SetRingtoneService result broadcasts for an Audio77092 activity; both
 * RINGTONE_SET and ERROR are matched and take no action, and the stored activity reference is
 * never read.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77092SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio77092 activity;
	
	public Audio77092SetRingtoneReceiver(Audio77092 parent) {
		super();
		activity = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// do nothing
		} else if ("com.lanrera.fullmp3.tatadev.SetRingtoneService.ERROR".equals(action)) {
			// do nothing
		}
	}
	
}
