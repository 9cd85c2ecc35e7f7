/*
 * Clears showingTrackInfo on the Audio77108 activity when the dialog it is attached to is
 * cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnCancelListenerAlt2 implements DialogInterface.OnCancelListener {
	public void onCancel(DialogInterface dialog) { this.audio.showingTrackInfo = false; }
	
	ResetFlagOnCancelListenerAlt2(Audio77108 audio) { this.audio = audio; }
	
	private final Audio77108 audio;
}
