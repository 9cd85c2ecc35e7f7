/*
 * Routes audio-service broadcasts to an Audio77086 screen while that screen's playlist is playing.
 * Playback states update the play/pause buttons, the progress timer and the seek bar before the
 * list redraws. Positions move the seek bar and time text, and now-playing text and error messages
 * set the track title.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77086AudioServiceReceiver extends BroadcastReceiver
{

	final Audio77086 activity;

	public Audio77086AudioServiceReceiver(Audio77086 audio)
	{
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Any broadcast that arrives while another playlist is playing is dropped.
		if (activity.isPlayingPlaylist())
		{
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				// Throws if STATE is absent or is not a PlaybackState name; PLAYER_TYPE is read
				// but its value is not kept.
				PlaybackState playbackState = PlaybackState.valueOf(state);

				switch (playbackState)
				{
				// Listed first but reached only for states without a case, since case order does
				// not affect which case a switch picks.
				default:
					break;

				case Preparing:
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);
					activity.showProgressTimer();
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;

				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showProgressTimer();
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused is the only state that stops the progress timer; the other three show
					// it.
					activity.stopProgressTimer();
					break;

				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showProgressTimer();

					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}

					break;
				}

				// Redraws the list after every state change; the cast requires the list adapter to
				// be a BaseAdapter.
				BaseAdapter listAdapter = ((BaseAdapter) activity.getListAdapter());

				if (listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing SEEK_POSITION reads as 0, which puts the seek bar and time text at
					// the start.
					int seekPosition = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}

			} else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				// Null or empty text shows the no-track string; non-empty text is blanked only
				// while the service is Stopped and the title is not already the no-track string.
				if (text == null || text.length() == 0)
				{
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					text = "";
				}

				activity.setTrackTitle(text);
			} else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action) && "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action))
			{
				// Reached only for ERROR; a null message keeps the current title.
				String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (message != null)
				{
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
