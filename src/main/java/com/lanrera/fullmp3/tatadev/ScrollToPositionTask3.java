/*
 * Scrolls the view to x 0 at the activity's scrollY, reading the value at run time.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {

	final Audio77152 audio;
	final ScrollView view;

	ScrollToPositionTask3(Audio77152 audio, ScrollView view) {
		super();
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, this.audio.scrollY);
	}

}
