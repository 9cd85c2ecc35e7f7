/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener2 implements DialogInterface.OnCancelListener {
	public void onCancel(DialogInterface dialog) { this.audio.showingTrackInfo = false; }
	
	ResetFlagOnCancelListener2(Audio77106 audio) { this.audio = audio; }
	
	private final Audio77106 audio;
}
