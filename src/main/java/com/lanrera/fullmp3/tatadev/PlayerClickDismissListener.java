/*
 * On any button click in the dialog, clears the activity's showingTrackInfo flag; the which
 * argument is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class PlayerClickDismissListener
  implements DialogInterface.OnClickListener {
	final Audio77175 activity;

	PlayerClickDismissListener(Audio77175 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}

}
