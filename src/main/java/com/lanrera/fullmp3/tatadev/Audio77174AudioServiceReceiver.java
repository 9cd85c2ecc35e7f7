/*
 * Mirrors audio service broadcasts into an Audio77174 screen, but only while the activity reports
 * playback as active; otherwise every broadcast is dropped. State changes set the play/pause
 * buttons, seek bar, elapsed-time text, loading indicator and track title, then refresh the list
 * adapter. Position broadcasts move the seek bar and time text, while now-playing text and error
 * broadcasts set the title.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77174AudioServiceReceiver extends BroadcastReceiver {
	final Audio77174 audio;

	public Audio77174AudioServiceReceiver(Audio77174 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (audio.isPlaybackActive()) {
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				@SuppressWarnings("unused")
				int playerType = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant: a missing extra makes
				// valueOf throw NullPointerException, and an unknown name makes it throw
				// IllegalArgumentException.
				PlaybackState state = PlaybackState.valueOf(stateName);

				switch (state) {
					case Preparing:
						if (audio.audioService != null) {
							audio.setTrackTitle(audio.audioService.getNowPlayingText());
						}

						audio.updatePlayPauseButtons(true);

						// The indicator is stopped and the time view shown only when both views
						// exist; if either is missing, both steps are skipped.
						if (audio.loadingIndicator != null && audio.currentTimeView != null) {
							audio.loadingIndicator.stop();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}

						if (audio.seekBar != null) {
			    			audio.seekBar.setProgress(0);
						}

						audio.setCurrentTime("0:00");
						break;

					case Stopped:
						if (audio.seekBar == null) {
					    	// Only the Stopped case looks the seek bar up when the field is null,
					    	// storing it so later position broadcasts can move it too.
					    	audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
						}

						if (audio.seekBar != null) {
			    			audio.seekBar.setProgress(0);
						}

		    			audio.setCurrentTime("0:00");

						audio.updatePlayPauseButtons(false);

						if (audio.loadingIndicator != null && audio.currentTimeView != null) {
							audio.loadingIndicator.stop();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}

						if (audio.statusText == null || audio.statusText.equals(audio.getString(R.string.no_track))) {
							; // no point in clearing an empty status text
						} else {
							audio.setTrackTitle("");
						}

						break;

					case Playing:
						audio.updateSeekBar();
						audio.updatePlayPauseButtons(true);

						if (audio.loadingIndicator != null && audio.currentTimeView != null) {
							audio.loadingIndicator.stop();
							audio.currentTimeView.setVisibility(View.VISIBLE);
						}

						break;

					// Unlike the other handled states, a pause starts the loading indicator and
					// leaves the time view's visibility alone.
					case Paused:
						audio.updatePlayPauseButtons(false);

						if (audio.loadingIndicator != null) {
							audio.loadingIndicator.start();
						}

						break;

					default:
						break;
				}

				// The adapter is notified after every state change, including states that fall to
				// default.
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
				// With no seek bar the position is dropped entirely, including the time text; a
				// missing SEEK_POSITION extra moves both to 0.
				if (audio.seekBar != null) {
					int currentTime = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);

					audio.seekBar.setProgress(currentTime);
					audio.setCurrentTime(TimeFormatter.format(currentTime));
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");

				// Null or empty text becomes the no-track string. For example, non-empty text
				// arriving while the service is Stopped and a title other than no-track is shown
				// is replaced with an empty string, clearing the title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = audio.getString(R.string.no_track);
				} else if (audio.audioService != null && audio.audioService.getState() == PlaybackState.Stopped && audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
					// Clear the title while playback is stopped
					nowPlayingText = "";
				}

				audio.setTrackTitle(nowPlayingText);
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");

				// A null message leaves the current title in place.
				if (errorMessage != null) {
					audio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
