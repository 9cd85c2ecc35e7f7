/*
 * Turns audio-service broadcasts into updates on the Audio77182 screen, but only while its
 * playlist is the one playing. State changes set the play/pause buttons, title and seek bar,
 * switch the activity's blinking on for Paused and off for other states, then notify the list
 * adapter. Position, now-playing text and error broadcasts update the seek bar, elapsed time and
 * title.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77182AudioServiceReceiver
	extends BroadcastReceiver
{
	final Audio77182 activity;

	public Audio77182AudioServiceReceiver(Audio77182 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String actionString = intent.getAction();
		// Read once up front; when false, every action is ignored.
		final boolean playlistPlaying = activity.isPlaylistPlaying();
		if (playlistPlaying)
		{
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(actionString))
			{
				final String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				// valueOf throws for a null STATE extra or any name that is not a PlaybackState
				// constant.
				final PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state)
				{
				case Stopped:
					// Stopped leaves progress to resetProgress and clears the title unless the
					// status text is already the no-track string.
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					if (activity.statusText != null && !activity.statusText.equals(
							activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null)
					{
						final String trackTitle = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(trackTitle);
					}
					// The flag is true for Preparing and Playing and false for Stopped and Paused.
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedTime("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				}

				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(actionString))
			{
				if (activity.seekBar != null)
				{
					// A missing SEEK_POSITION reads as 0; with no seek bar, the elapsed time is
					// not updated either.
					final int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setElapsedTime(TimeFormatter.format(position));
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(actionString))
			{
				final String trackTitle = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				String newTitle = "";
				if (trackTitle == null || trackTitle.length() == 0)
				{
					newTitle = activity.getString(R.string.no_track);
				}
				else
				{
					newTitle = trackTitle;

					// For example, a new title arriving after the service has stopped is blanked
					// unless the status text is null or already the no-track string.
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
					{
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							newTitle = "";
						}
					}
				}
				activity.setTrackTitle(newTitle);
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(actionString))
			{
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(actionString))
			{
				final String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (message != null)
				{
					// A null message keeps the current title.
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
