/*
 * Scrolls the given ScrollView to x 0 and the vertical offset in audio.scrollY, read when the task
 * runs, not when it is created.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToLastPositionTask implements Runnable {

	final Audio77153 audio;
	final ScrollView view;

	ScrollToLastPositionTask(Audio77153 audio, ScrollView view) {
		super();
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, this.audio.scrollY);
	}

}
