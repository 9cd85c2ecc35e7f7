/*
 * Clears dialogShowing when a dialog button is clicked, whichever button it was.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnClick implements DialogInterface.OnClickListener {

	final Audio77152 audio;

	ClearFlagOnClick(Audio77152 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.audio.dialogShowing = false;
	}

}
