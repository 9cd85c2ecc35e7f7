/*
 * Broadcast receiver with an Audio77182 activity field that no constructor here assigns.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77182AudioCacheServiceReceiver
	extends BroadcastReceiver 
{
	Audio77182 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
