/*
 * Receives AudioCacheService broadcasts for Audio77151 but takes no action on them.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheService broadcasts.
 */
public class Audio77151AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Package-visible and not set by the constructor, so it is null until other code assigns it.
	 */
	Audio77151 activity;
	
	/**
	 * Constructors.
	 */
	public Audio77151AudioCacheServiceReceiver() {
		super();
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The field is copied into a local, and nothing further is done.
		final Audio77151 localActivity = activity;
	}
}
