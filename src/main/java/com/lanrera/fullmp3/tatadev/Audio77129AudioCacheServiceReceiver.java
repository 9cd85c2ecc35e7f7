/*
 * Receives audio cache broadcasts for Audio77129 and leaves the activity unchanged for every one.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Audio77129AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio77129 audio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio77129 audio = this.audio;
	}
}
