/*
 * Clears showingTrackInfo when any button of the dialog this listener is attached to is clicked.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnClickListener2 implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) { this.audio.showingTrackInfo = false; }
	
	ResetFlagOnClickListener2(Audio77106 audio) { this.audio = audio; }
	
	private final Audio77106 audio;
}
