package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to an Audio77086 instance through its activity field.
 */
public class Audio77086AudioCacheServiceReceiver extends BroadcastReceiver
{

	Audio77086 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts are received but not acted upon.
	}
}
