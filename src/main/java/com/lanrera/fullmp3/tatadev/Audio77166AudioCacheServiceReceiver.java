package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts for the activity; it takes no action on them.
 */
public class Audio77166AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * No constructor here assigns this field, so it stays null unless package code sets it.
	 */
	Audio77166 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio77166 activity = this.activity;
	}
}
