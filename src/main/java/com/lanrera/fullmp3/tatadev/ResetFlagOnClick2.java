/*
 * A click on any button of the dialog, whatever which is, sets Audio77183's showingTrackInfo to
 * false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnClick2 implements DialogInterface.OnClickListener {
	final Audio77183 activity;
	
	ResetFlagOnClick2(final Audio77183 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.showingTrackInfo = false;
	}
}
