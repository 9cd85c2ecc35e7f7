/*
 * Keeps the activity's playback controls in step with the audio service's broadcasts, but only
 * while the service plays this activity's playlist. A state change updates the play/pause buttons,
 * the progress indicator and current-time view, the seek bar and the title, then redraws the list.
 * Position changes move the seek bar and time text, now-playing text sets the title, and an error
 * message replaces the title. Every view field it touches on the activity is null-checked before
 * use.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77169AudioServiceReceiver extends BroadcastReceiver {
	final Audio77169 activity;

	public Audio77169AudioServiceReceiver(Audio77169 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isServicePlayingPlaylist()) {
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action))
			{
				String status = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);

				// Enum.valueOf with the class argument behaves like PlaybackState.valueOf, so the
				// STATE extra must be an exact constant name. The default label comes first, but
				// switch dispatch does not depend on label order.
				switch (PlaybackState.valueOf(PlaybackState.class, status))
				{
				default:
					break;

				case Playing:
					this.activity.updateSeekBar();
					this.activity.updatePlayPauseButtons(true);

					// The indicator is stopped and the time text shown only when both views exist;
					// if either is missing, neither changes.
					if (this.activity.progressIndicator != null && this.activity.timeCurrent != null)
					{
						this.activity.progressIndicator.stop();

						this.activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					this.activity.updatePlayPauseButtons(false);

					// Pausing starts the progress indicator without touching the visibility of
					// timeCurrent.
					if (this.activity.progressIndicator != null) {
						this.activity.progressIndicator.start();
					}

					break;

				case Preparing:

					if (this.activity.audioService != null)
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());

					this.activity.updatePlayPauseButtons(true);

					if (this.activity.progressIndicator != null && this.activity.timeCurrent != null)
					{
						this.activity.progressIndicator.stop();
						this.activity.timeCurrent.setVisibility(View.VISIBLE);
					}

					if (this.activity.seekBar != null)
						this.activity.seekBar.setProgress(0);

					this.activity.setCurrentTime("0:00");

					break;

				case Stopped:
					// Stopped is the only case that looks the seek bar up again, and it stores the
					// found view in the activity field so later broadcasts reuse it.
					if (this.activity.seekBar == null)
						this.activity.seekBar = ((SeekBar) this.activity.findViewById(R.id.seekbar));

					if (this.activity.seekBar != null)
						this.activity.seekBar.setProgress(0);

					this.activity.setCurrentTime("0:00");

					this.activity.updatePlayPauseButtons(false);

					if (this.activity.progressIndicator != null && activity.timeCurrent != null)
					{
						this.activity.progressIndicator.stop();
						this.activity.timeCurrent.setVisibility(View.VISIBLE);
					}

					// Clears the title on stop unless it already equals the no-track string.
					if (this.activity.statusText != null)
					{
						if (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
							this.activity.setTrackTitle("");
					}
					break;
				}

				// Runs after every state, including states with no case, so the list rows are
				// redrawn.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();

				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action))
			{
				if (this.activity.seekBar != null)
				{
					int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);

					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String description = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");

				// Missing or empty text becomes the no-track string. Otherwise the text is blanked
				// when the service is stopped and the title is not already the no-track string.
				if (description == null || description.length() == 0)
					description = this.activity.getString(R.string.no_track);
				else if (this.activity.audioService != null)
				{
					PlaybackState state = this.activity.audioService.getState();
					if (state == PlaybackState.Stopped)
						if (this.activity.statusText != null)
						{
							if (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
								description = "";
						}
				}
				this.activity.setTrackTitle(description);
			}
			else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)
					&& "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
				// This branch runs only for ERROR, and TRACK_CHANGED is not handled. A null
				// message keeps the current title.
				String error = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");

				if (error != null)
					this.activity.setTrackTitle(error);
			}
		}
	}
}
