/*
 * Receives audio cache broadcasts for Audio77131; onReceive does nothing with any of them.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77131AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio77131 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
}
