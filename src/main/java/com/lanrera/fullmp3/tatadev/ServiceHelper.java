package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.content.Intent;

/**
 * Brings up the application-wide pieces a screen needs when it is created: the connectivity
 * checks and the cache service.
 */
final class ServiceHelper {
	private ServiceHelper() {
	}

	static void initialize(final Context context) {
		Context appContext = context.getApplicationContext();
		ConnectivityUtils.initialize(appContext);
		// START only brings the service up; the screens bind to it afterwards.
		Intent start = new Intent("com.lanrera.fullmp3.tatadev.AudioCache.action.START", null, appContext, AudioCacheService.class);
		appContext.startService(start);
	}
}
