/*
 * Receives audio cache service broadcasts and does nothing with them; the Audio77092 field is not
 * assigned here.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77092AudioCacheServiceReceiver extends BroadcastReceiver {
	
    Audio77092 activity;
    
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
