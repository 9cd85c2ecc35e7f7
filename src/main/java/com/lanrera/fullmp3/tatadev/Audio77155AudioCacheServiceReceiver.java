/*
 * Receives audio cache broadcasts for Audio77155; onReceive only copies the activity field into a
 * local and acts on nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77155AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio77155 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio77155 activity = this.activity;
	}
}
