/*
 * Reacts only to user drags of the seek bar, and only while the audio service is bound. The time
 * label always follows the thumb, but playback seeks only when the activity is playing its own
 * playlist.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class PlayerSeekBarListener
  implements android.widget.SeekBar.OnSeekBarChangeListener {
	final Audio77175 activity;

	PlayerSeekBarListener(Audio77175 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seek, int progress,
			boolean fromTouch) {
		if (fromTouch && activity.audioService != null) {
			// When the service plays another list, playback position stays unchanged while the
			// label still shows the dragged time.
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			activity.setCurrentTime(TimeFormatter.format(progress));
			// Nota: no actualizamos la barra del seek
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seek) {
	}

}
