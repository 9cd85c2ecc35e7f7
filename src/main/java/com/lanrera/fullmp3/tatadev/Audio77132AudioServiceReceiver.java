/*
 * Keeps the Audio77132 playlist screen in step with audio service broadcasts, returning at once
 * unless the activity reports its own playlist is playing. The action string selects the update:
 * state changes set the play/pause buttons, seek bar, time label and progress helper, then redraw
 * the list; position broadcasts move the seek bar and time; now-playing and error broadcasts set
 * the title. Views are activity fields and each is null-checked before use.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77132AudioServiceReceiver extends BroadcastReceiver {
	final Audio77132 activity;

	public Audio77132AudioServiceReceiver(Audio77132 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Returning here means no broadcast, errors included, reaches the screen while another
		// playlist plays.
		if (!activity.isPlayingPlaylist()) {
			return;
		}
		if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
			int playerTypeValue = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
			// valueOf throws on a null or unknown STATE extra before anything is updated.
			PlaybackState state = PlaybackState.valueOf(stateString);
			switch (state) {
			case Playing:
				activity.updateSeekBar();
				activity.updatePlayPauseButtons(true);
				// Playing, Preparing and Stopped stop the progress helper and show the time label;
				// only Paused starts the helper.
				if (activity.progressHelper != null && activity.currentTimeView != null) {
					activity.progressHelper.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				break;
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				if (activity.progressHelper != null && activity.currentTimeView != null) {
					activity.progressHelper.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTime("0:00");
				break;
			case Stopped:
				// Only the Stopped case looks the seek bar up by id when the field is still null.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTime("0:00");
				activity.updatePlayPauseButtons(false);
				if (activity.progressHelper != null && activity.currentTimeView != null) {
					activity.progressHelper.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				// The title is blanked unless it already reads the no-track string.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				if (activity.progressHelper != null) {
					activity.progressHelper.start();
				}
				break;
			default:
				break;
			}
			// The cast expects a BaseAdapter; the list is redrawn after every state change.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}				
		}
		else
		if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// A missing SEEK_POSITION reads as 0.
				int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormatter.format(position));
			}
		}
		else
		if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
			// Example: null text shows no_track; any text while the service is Stopped and the
			// title differs from no_track becomes an empty title.
			if (status == null || status.length() == 0) {
				status = activity.getString(R.string.no_track);
			}
			else {
				if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						status = "";
					}
				}
			}
			activity.setTrackTitle(status);
		}
		else
		if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to update on a track change
		}
		else
		if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
			// A null message leaves the title untouched.
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
