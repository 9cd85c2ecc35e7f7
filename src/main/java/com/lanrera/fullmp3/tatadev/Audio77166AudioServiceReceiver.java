/*
 * Mirrors the audio service's playback broadcasts in the activity's controls. State changes drive
 * the play/pause buttons, the activity indicator, the seek bar and the title; position updates
 * move the seek bar and time text; and text changes set the track title. Every broadcast is
 * ignored unless the service is playing this activity's playlist, so playback started from another
 * screen never changes these views.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives the audio service's broadcasts and updates the activity's
 * controls while the service plays the activity's playlist.
 */
public class Audio77166AudioServiceReceiver extends BroadcastReceiver {
	public Audio77166AudioServiceReceiver(Audio77166 audioActivity) {
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isServicePlayingPlaylist()) {

			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);

				// The STATE extra must hold an exact PlaybackState constant name, since valueOf
				// accepts no other string.
				switch (PlaybackState.valueOf(stateName)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayPauseButtons(true);
						activity.stopActivityIndicator();

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						// Preparing starts a new track, so the seek bar and time text restart at
						// zero.
						activity.setCurrentTime("0:00");
						break;

					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopActivityIndicator();

						// On stop the title is cleared, unless statusText already equals the
						// no-track string.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}

						break;

					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopActivityIndicator();
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startActivityIndicator();
						break;

					default:
						break;
				}

				// After every state change, including states with no case, the list adapter is
				// told its data changed so the rows are redrawn.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {

				if (activity.seekBar != null) {

					int timeValue = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);

					// Update the seek bar.
					activity.seekBar.setProgress(timeValue);

					// Update the time indicator (text).
					activity.setCurrentTime(TimeFormatter.format(timeValue));
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				String msgText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");

				// A missing or empty text shows the no-track string. A non-empty text is still
				// blanked when the service is stopped and the title is not already the no-track
				// string, which matches the Stopped handling above.
				if (msgText == null || msgText.length() == 0) {
					msgText = activity.getString(R.string.no_track);
				}
				else {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						msgText = "";
					}
				}

				activity.setTrackTitle(msgText);
			}
			else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)
				&& "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
				// Show the error in the status bar.
				String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");

				// Only ERROR reaches this branch, and TRACK_CHANGED gets no handling; a missing
				// message leaves the title unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

	final Audio77166 activity;
}
