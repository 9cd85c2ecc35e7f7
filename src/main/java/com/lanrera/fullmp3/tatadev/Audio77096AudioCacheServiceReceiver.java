package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives status messages from the audio cache service.
 */
public class Audio77096AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio77096 activity;

	/**
	 * Ignores the intent's action and extras; each broadcast only calls Audio77096.cacheFlag.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio77096.cacheFlag();
	}

}
