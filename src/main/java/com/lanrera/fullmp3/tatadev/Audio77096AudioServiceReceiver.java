/*
 * Mirrors audio-service broadcasts into an Audio77096 activity's playback controls, but only while
 * the activity reports it is playing its current playlist. STATE_CHANGED drives the play/pause
 * buttons, the loading indicator, the seek bar and the time label through static helpers on
 * Audio77096, then repaints the list adapter. POSITION_CHANGED moves the seek bar and the time
 * label. NOW_PLAYING_TEXT_CHANGED and ERROR set the track title.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives status messages from the audio service.
 */
public class Audio77096AudioServiceReceiver extends BroadcastReceiver {

	final Audio77096 activity;

	public Audio77096AudioServiceReceiver(Audio77096 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();

		// Gate for all actions: when this returns false, no broadcast is handled at all.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(intentAction)) {
				String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);

				// valueOf throws when the STATE extra is missing or names no PlaybackState.
				PlaybackState state = PlaybackState.valueOf(stateName);
				// Modify progress display
				switch (state) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						Audio77096.setPlayPauseButtons(activity, true);
						Audio77096.stopLoadingIndicator(activity);

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						Audio77096.setCurrentTime(activity, "0:00");
						break;

					// The track title is cleared only when statusText is not already the no_track
					// string, so a no-track label survives a stop.
					case Stopped:
						Audio77096.resetSeekBar(activity);
						Audio77096.setPlayPauseButtons(activity, false);
						Audio77096.stopLoadingIndicator(activity);

						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;

					case Playing:
						Audio77096.playingFlag();
						activity.updateSeekBar();
						Audio77096.setPlayPauseButtons(activity, true);
						Audio77096.stopLoadingIndicator(activity);
						break;

					case Paused:
						Audio77096.setPlayPauseButtons(activity, false);
						Audio77096.startLoadingIndicator(activity);
						break;

					default:
						break;
                }

				// Repainted after every state change, including states with no case, so rows are
				// redrawn for any change; a null adapter is skipped.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(intentAction)) {
				if (activity.seekBar != null) {
					// SEEK_POSITION is a millisecond offset that defaults to 0. It serves both as
					// the seek bar progress and, after formatTime, as the time label.
					int millis = intent.getIntExtra(
						"com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(millis);
					Audio77096.setCurrentTime(activity, Audio77096.formatTime(millis));
				} else {
					Audio77096.seekFlag();
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
				Audio77096.nowPlayingFlag();
				String status = intent.getStringExtra(
					"com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");

				// Null or empty text becomes the no_track string. Non-empty text is replaced by an
				// empty string when the service is Stopped and statusText differs from no_track.
				// For example, text "Song" with a Stopped service gives "".
				if (status != null && status.length() != 0) {
					if (activity.audioService != null
							&& activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						status = "";
					}
				} else {
					status = activity.getString(R.string.no_track);
				}

				activity.setTrackTitle(status);
			} else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(intentAction)
					&& "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(intentAction)) {
				// This branch is reached only for ERROR, because an action equal to ERROR can
				// never equal TRACK_CHANGED; TRACK_CHANGED itself changes nothing. A null message
				// leaves the title as it was.
				String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (status != null) {
					activity.setTrackTitle(status);
				}
			}
		}
	}

}
