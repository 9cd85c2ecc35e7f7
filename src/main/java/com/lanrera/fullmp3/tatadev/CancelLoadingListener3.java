/*
 * On cancel of its dialog, interrupts a pending info task, resets the info dialog and track info,
 * and removes dialog 3. With no task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelLoadingListener3 implements DialogInterface.OnCancelListener {

	private final Audio77089 audio;

	CancelLoadingListener3(final Audio77089 audio) {
		this.audio = audio;
	}

	public final void onCancel(final DialogInterface dialog) {
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			Audio77089.refreshInfoDialog(audio);
			Audio77089.clearTrackInfo(audio);
			audio.removeDialog(3);
		}
	}
}
