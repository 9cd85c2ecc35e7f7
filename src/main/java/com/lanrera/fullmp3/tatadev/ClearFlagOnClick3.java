/*
 * A click on any button of the dialog, whatever which is, sets the activity's showingTrackInfo to
 * false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnClick3 implements DialogInterface.OnClickListener {
	final Audio77185 activity;
	
	ClearFlagOnClick3(final Audio77185 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.showingTrackInfo = false;
	}
}
