/*
 * Mirrors AudioService broadcasts onto the Audio77155 screen: play state, seek position,
 * now-playing text and errors. Each intent is matched by its action string, and nothing happens
 * unless the activity reports that the service is playing its playlist. Handlers write directly
 * into the activity's seekBar, track title and list adapter, and read statusText and audioService,
 * so those fields must be set before broadcasts arrive.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77155AudioServiceReceiver extends BroadcastReceiver {
	final Audio77155 activity;

	public Audio77155AudioServiceReceiver(Audio77155 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// While the service plays anything other than this playlist, every action is dropped,
		// errors included.
		if (activity.isServicePlayingPlaylist())
		{
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action))
			{
				String stateString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				// valueOf throws when STATE is missing or is not a PlaybackState name.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state)
				{
					// A new track is loading: show the service's current text, switch the control
					// to the playing look, stop any blink and set the bar and clock back to zero.
					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						Audio77155.showPlayPause(activity, true);
						Audio77155.stopTimeBlink(activity);
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						Audio77155.showCurrentTime(activity, "0:00");
						break;

					case Playing:
						// Update seek and track title bars
						activity.refreshSeekBar();
						Audio77155.showPlayPause(activity, true);
						Audio77155.stopTimeBlink(activity);
						break;

					case Paused:
						Audio77155.showPlayPause(activity, false);
						Audio77155.startTimeBlink(activity);
						break;

					case Stopped:
						Audio77155.resetSeekBar(activity);
						Audio77155.showPlayPause(activity, false);
						Audio77155.stopTimeBlink(activity);

						// The title is cleared only when statusText holds something other than the
						// no_track string; a null statusText leaves the title as it is.
						if (activity.statusText != null && 
						    activity.statusText.equals(activity.getString(R.string.no_track)) == false)
						{
							// Hide track title once we've stopped, since it's no longer relevant
							activity.setTrackTitle("");
						}
						break;

					default:
						break;
				}

				// Update play/pause image in list
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// Runs after every state, unmatched ones included, so list rows redraw their play
				// or pause image; a null adapter is skipped.
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action))
			{
				// If the track position has changed, update the progress bar
				if (activity.seekBar != null)
				{
					// A missing SEEK_POSITION extra counts as 0, which moves the bar to the start.
					int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Audio77155.showCurrentTime(activity, Audio77155.formatTime(position));
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String newNowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				// Null or empty text falls back to the no_track string, which is shown even while
				// stopped.
				if (newNowPlayingText == null || newNowPlayingText.length() == 0)
				{
					newNowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null)
				{
					// Don't show it if the new text arrives while we're stopped
					PlaybackState state = activity.audioService.getState();
					// Non-empty text that arrives while stopped is blanked, unless statusText is
					// null or already the no_track string; with no service bound, the text is
					// shown.
					if (state == PlaybackState.Stopped && 
					    activity.statusText != null && 
						activity.statusText.equals(activity.getString(R.string.no_track)) == false)
					{
						newNowPlayingText = "";
					}
				}
				activity.setTrackTitle(newNowPlayingText);
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do when the track changes
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action))
			{
				// A null message leaves the current title unchanged.
				String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
