/*
 * Receives audio cache broadcasts for Audio77061 without acting on them; no constructor assigns
 * the activity field.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77061AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio77061 activity;

	@Override
	public void onReceive(final Context receiverContext, final Intent intent) {
		Audio77061 audioListActivity = this.activity;
	}
}
