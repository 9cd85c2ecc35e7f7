/*
 * Keeps the Audio77165 playback controls in step with AudioService broadcasts, but only while the
 * activity reports its playlist as active. A state change sets the play/pause buttons, the loading
 * indicator, the seek bar and the title, then repaints the list. Position, now-playing text and
 * error broadcasts each update one part of the screen.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Handles receiving a status update from AudioService. */
public class Audio77165AudioServiceReceiver extends BroadcastReceiver {
	final Audio77165 activity;

	public Audio77165AudioServiceReceiver(Audio77165 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// While the playlist is inactive, every action is ignored, errors included.
		if (activity.isPlaylistActive()) {
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				// valueOf throws when STATE is missing or is not a PlaybackState name.
				switch (PlaybackState.valueOf(state)) {
					case Preparing:
						// Update status text
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// We can play/pause now
						activity.updatePlayPauseButtons(true);
						activity.stopLoadingIndicator();

						// Reset the SeekBar
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");

						break;

					case Stopped:
						// Reset the SeekBar
						activity.resetSeekBar();
						// We can play now
						activity.updatePlayPauseButtons(false);
						// Hide the loading progress
						activity.stopLoadingIndicator();

						// Update status text
						if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
							// The title is blanked after a stop unless statusText is null or
							// already the no_track string.
							activity.setTrackTitle("");
						}
						break;

					case Playing:
						activity.updateSeekBar();
						// We can pause now
						activity.updatePlayPauseButtons(true);
						// Hide the loading progress
						activity.stopLoadingIndicator();

						break;

					case Paused:
						// We can play now
						activity.updatePlayPauseButtons(false);
						// Paused is the only state that starts the loading indicator; Preparing,
						// Stopped and Playing all stop it.
						activity.startLoadingIndicator();

						break;

					default:
						break;
				}

				// Repaint list
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// The repaint happens after every state change, and a null adapter is skipped.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra gives position 0, and the same value drives both the bar and
					// the time text.
					int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					// Update SeekBar
					activity.seekBar.setProgress(position);
					// Update its time display
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				if ((title == null) || (title.length() == 0)) {
					// Null or empty text is replaced by the no_track string, even while stopped.
					title = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
					if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						// Clear the title while playback is stopped
						title = "";
					}
				}
				activity.setTrackTitle(title);
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					// A null error message keeps the current title.
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
