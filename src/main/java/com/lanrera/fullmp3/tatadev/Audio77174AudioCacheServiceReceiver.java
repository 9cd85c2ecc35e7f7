/*
 * Receives broadcasts without acting on them: onReceive only copies the audio field into a local
 * variable and returns.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77174AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio77174 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
		@SuppressWarnings("unused")
		Audio77174 audio = this.audio;
	}
}
