/*
 * Mirrors the audio service's broadcasts onto the Audio77070 screen. State changes set the
 * play/pause buttons, progress bar, time text, progressSpinner and track title. Position
 * broadcasts move the bar, and text or error broadcasts replace the title. Nothing happens unless
 * isPlayingCurrentPlaylist is true, and every state change ends by asking the list adapter to
 * redraw.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77070AudioServiceReceiver extends BroadcastReceiver {

	final Audio77070 activity;

	public Audio77070AudioServiceReceiver(
			Audio77070 _activity) {
		this.activity = _activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Read once per broadcast; when false, every action is ignored.
		boolean playlistIsCurrent = activity.isPlayingCurrentPlaylist();

		if (playlistIsCurrent) {
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
				String stateName =
						intent.getStringExtra(
								"com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);

				// Expects the STATE extra to hold an exact PlaybackState name, because valueOf
				// throws for a null or unknown one.
				PlaybackState state = PlaybackState.valueOf(stateName);
				// Although default is listed first, it only catches states that have no case of
				// their own.
				switch (state) {
				default:
					break;
					
				// Without a bound service the title is left as is. The buttons switch to playing,
				// and the bar and time reset to 0 and "0:00" for the new track.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);

					// Both views must exist. Stopping progressSpinner and showing currentTimeView
					// keeps the time visible; Paused starts the spinner again.
					if (activity.progressSpinner != null && activity.currentTimeView != null) {
						activity.progressSpinner.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.progressBar != null) {
						activity.progressBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;

				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);

					if (activity.progressSpinner != null && activity.currentTimeView != null) {
						activity.progressSpinner.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);

					if (activity.progressSpinner != null) {
						activity.progressSpinner.start();
					}
					break;

				case Stopped:
					// The bar may still be unset when playback stops, so it is looked up by
					// R.id.seekbar and kept on the activity before being reset.
					if (activity.progressBar == null) {
						activity.progressBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.progressBar != null) {
						activity.progressBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");

					activity.updatePlayPauseButtons(false);

					if (activity.progressSpinner != null && activity.currentTimeView != null) {
						activity.progressSpinner.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// The title is cleared unless statusText is null or already equals the
					// no_track string.
					if (activity.statusText != null) {
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
				}

				// Runs after every state, including those the switch ignores.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
				// SEEK_POSITION defaults to 0. The same value feeds the bar and, through
				// TimeFormatter, the time text.
				SeekBar seekBar = activity.progressBar;
				if (seekBar != null) {
					int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes no_track. Non-empty text that arrives while the
				// service is Stopped is blanked unless statusText is null or already no_track,
				// matching the Stopped case.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}

				activity.setTrackTitle(text);
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
				// A missing message leaves the title unchanged.
				String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
