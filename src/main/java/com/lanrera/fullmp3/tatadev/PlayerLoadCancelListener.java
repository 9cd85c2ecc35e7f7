/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class PlayerLoadCancelListener
  implements DialogInterface.OnCancelListener {
	final Audio77175 activity;

	PlayerLoadCancelListener(Audio77175 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
