/*
 * Broadcast receiver holding an Audio77177 activity in a field that no constructor here assigns.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77177AudioCacheServiceReceiver extends BroadcastReceiver
{

	Audio77177 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here
	}
}
