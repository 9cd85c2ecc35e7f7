/*
 * Receives audio cache broadcasts for Audio77070 and takes no action; no constructor assigns the
 * activity field.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77070AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio77070 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio77070 audioActivity = activity;
	}

}
