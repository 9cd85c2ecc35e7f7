/*
 * Mirrors audio service broadcasts onto the Audio77092 player controls while the activity is
 * playing its own playlist. A state change drives the play/pause buttons, controls fader,
 * current-time view, seek bar and title, then redraws the list. Position changes move the seek bar
 * and time, new now-playing text and error messages set the title, and TRACK_CHANGED is accepted
 * without action.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import com.lanrera.fullmp3.tatadev.R;

public class Audio77092AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio77092 activity;
	
	public Audio77092AudioServiceReceiver(Audio77092 parent) {
		super();
		activity = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is ignored while another playlist is playing.
		if (activity.isPlayingThisPlaylist()) {
			// process playback service state changes
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {

				String stateName = intent
						.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra(
						"com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE",
						0);
				// valueOf throws when the STATE extra is missing or names no PlaybackState
				// constant.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// The fader is stopped and the time view shown only when both views exist;
					// Paused instead starts the fader and leaves the time view as it is.
					if ((activity.controlsFader != null)
							&& (activity.currentTimeView != null)) {
						activity.controlsFader.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					// A missing seek bar is looked up by id and stored in the activity field, so
					// later position broadcasts can find it.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if ((activity.controlsFader != null)
							&& (activity.currentTimeView != null)) {
						activity.controlsFader.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The empty branch leaves the title alone when statusText is null or equals
					// the no_track string; any other status clears it.
					if ((activity.statusText == null)
							|| activity.statusText.equals(activity
									.getString(R.string.no_track))) {
					} else {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if ((activity.controlsFader != null)
							&& (activity.currentTimeView != null)) {
						activity.controlsFader.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.controlsFader != null) {
						activity.controlsFader.start();
					}
					break;
				}
				// The switch has no default, so states without a case skip straight here and still
				// redraw the list.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
							"com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}

			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {

				String nowPlayingText = intent
						.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				// Empty or null text shows the no_track string. For example, "A" while the service
				// is Stopped and statusText holds other text becomes "", while "A" in any other
				// state is shown as given.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if ((activity.audioService == null)
						|| (activity.audioService.getState() != PlaybackState.Stopped)
						|| ((activity.statusText == null)
								|| activity.statusText.equals(activity
										.getString(R.string.no_track)))) {
				} else {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
				// A null error message leaves the title unchanged.
				String error = intent
						.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}

}
