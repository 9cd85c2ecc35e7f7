/*
 * Clears showingTrackInfo on the Audio77108 activity when any button of its dialog is clicked.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnClickListenerAlt2 implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) { this.audio.showingTrackInfo = false; }
	
	ResetFlagOnClickListenerAlt2(Audio77108 audio) { this.audio = audio; }
	
	private final Audio77108 audio;
}
