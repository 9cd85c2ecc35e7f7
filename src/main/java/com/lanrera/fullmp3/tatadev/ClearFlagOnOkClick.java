/*
 * Clicking the dialog button this is attached to sets showingTrackInfo back to false, whatever
 * button id arrives.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnOkClick implements DialogInterface.OnClickListener {
	final Audio77149 player;

	ClearFlagOnOkClick(Audio77149 player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		player.showingTrackInfo = false;
	}
}
