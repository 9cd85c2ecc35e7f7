/*
 * Relays audio service broadcasts to the Audio77108 screen, but only while the service is playing
 * that screen's playlist. The action picks the handler. A state change updates the play/pause
 * buttons, time blinking, seek bar and title, then refreshes the list. A position change moves the
 * seek bar and time label, a now-playing text change sets the title, and an error sets the title
 * to its message.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77108AudioServiceReceiver extends BroadcastReceiver {
	final Audio77108 activity;

	public Audio77108AudioServiceReceiver(final Audio77108 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		// Only react while the service is playing this activity's playlist
		if (activity.isServicePlayingPlaylist()) {
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent
						.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlaybackState name, so
				// senders must always include a valid one.
				final PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio77108.showPlayPauseButtons(activity, true);
					Audio77108.stopTimeBlinking(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Audio77108.showCurrentTime(activity, "0:00");
					break;
				case Stopped:
					Audio77108.resetSeekBar(activity);
					Audio77108.showPlayPauseButtons(activity, false);
					Audio77108.stopTimeBlinking(activity);
					// The title is cleared only when statusText is set and differs from the
					// no-track string, so that placeholder survives a stop.
					if ((activity.statusText != null)
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					Audio77108.isStateLoggingEnabled();
					activity.updateSeekBar();
					Audio77108.showPlayPauseButtons(activity, true);
					Audio77108.stopTimeBlinking(activity);
					break;
				case Paused:
					Audio77108.showPlayPauseButtons(activity, false);
					Audio77108.startTimeBlinking(activity);
					break;
				default:
					break;
				}
				// Every state change, handled or not, ends with the list being told to rebind; the
				// adapter must be a BaseAdapter or the cast throws.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// The same value is both the seek bar progress and the input to formatTime, so
					// both must use one unit.
					final int progress = intent.getIntExtra(
							"com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(progress);
					Audio77108.showCurrentTime(activity, Audio77108.formatTime(progress));
				} else {
					Audio77108.isPositionLoggingEnabled();
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Audio77108.isTextLoggingEnabled();
				String title = intent
						.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");

				// Missing or empty text shows the no-track string; otherwise a stopped service
				// with other text on screen blanks the title, matching the Stopped branch.
				if ((title == null) || (title.length() == 0)) {
					title = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null)
						&& (activity.audioService.getState() == PlaybackState.Stopped)
						&& (activity.statusText != null)
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track))) {
					title = "";
				}

				activity.setTrackTitle(title);
			} else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)
					&& "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
				final String message = intent
						.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
