/*
 * Turns the user's drags of a seek bar into updates for Audio77185. Programmatic changes and a
 * null audioService are ignored, and both tracking callbacks do nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class StreamSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio77185 activity;

	StreamSeekListener(final Audio77185 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final SeekBar bar,
			final int progress, final boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			// The service seeks only when isServicePlayingPlaylist holds, but the label follows
			// the thumb in either case.
			if (activity.isServicePlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar bar) {
		// Nothing to do.
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar bar) {
		// Nothing to do.
	}
}
