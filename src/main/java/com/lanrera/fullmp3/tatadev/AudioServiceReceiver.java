/*
 * Updates the track-list screen from the player service's broadcasts. State changes reset or
 * refresh the seek bar, swap the play and pause buttons, start or stop the blink timer and redraw
 * the list; position changes move the seek bar and clock; text and error broadcasts replace the
 * status line.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver 
{
	final Audio77147 activity;

	public AudioServiceReceiver(Audio77147 owner) 
	{
		activity = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		BaseAdapter adapter;
		// Every broadcast is dropped while the service plays a playlist other than the listed one,
		// so the screen never shows another playlist's playback.
		if (activity.isPlaybackActive())
		{
			if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action))
			{
				// State changed
				String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold a PlaybackState name; a missing or unknown name makes
				// valueOf throw.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state)
				{
				case Stopped:
					// Stopped rewinds the display and blanks the status line unless it already
					// shows the no_track text.
					if (activity.seekBar == null)
					{
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					activity.updatePlayButtons(false);
					if (activity.timeCurrent != null && activity.actionHandler != null)
					{
						activity.actionHandler.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (activity.statusText != null && !(activity.statusText.equals(activity.getString(R.string.no_track))))
					{
						activity.setStatusText("");
					}
					break;

				case Preparing:
					if (activity.audioService != null)
					{
						activity.setStatusText(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					if (activity.timeCurrent != null && activity.actionHandler != null)
					{
						activity.actionHandler.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;

				case Playing:
					// Playing re-reads duration and position from the service through
					// refreshSeekBar.
					activity.refreshSeekBar();
					activity.updatePlayButtons(true);
					if (activity.timeCurrent != null && activity.actionHandler != null)
					{
						activity.actionHandler.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
					
				// Paused starts the blink timer; the other three states stop it and make the
				// current time visible when that view exists.
				case Paused:
					activity.updatePlayButtons(false);
					if (activity.actionHandler != null)
					{
						activity.actionHandler.start();
					}
					break;
				}

				// Rows are redrawn after each state change so they reflect the new state.
				adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action))
			{
				// Position changed
				if (activity.seekBar != null)
				{
					// Needs an existing seek bar; a missing SEEK_POSITION extra moves it to 0.
					int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String newText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				if (newText == null || newText.length() == 0)
				{
					// Empty or missing text shows the no_track string.
					newText = activity.getString(R.string.no_track);
				}
				else
				{
					// New text arriving while the service is stopped blanks the status line,
					// unless it already shows no_track.
					if ((activity.audioService != null)
							&& (activity.audioService.getState() == PlaybackState.Stopped)
							&& (activity.statusText != null)
							&& !(activity.statusText.equals(activity.getString(R.string.no_track))))
					{
						newText = "";
					}
				}
				activity.setStatusText(newText);
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action))
			{
				//Do nothing
			}
			else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				// A null message leaves the status line as it was.
				if (message != null)
				{
					activity.setStatusText(message);
				}
			}
		}
	}

}
