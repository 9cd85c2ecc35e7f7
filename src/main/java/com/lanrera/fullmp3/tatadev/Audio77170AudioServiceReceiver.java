/*
 * Reflects audio service broadcasts in the activity, mostly through static helpers on the activity
 * class that take the activity as an argument. Nothing happens unless the activity reports that
 * the service is playing its playlist. State changes drive the buttons, the blinking progress, the
 * seek bar and the title; position changes move the seek bar and time text; and now-playing text
 * and error messages set the title.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77170AudioServiceReceiver extends BroadcastReceiver
{

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(activity.isPlayingThisPlaylist())
		{
			if("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				PlaybackState playbackState = parseState(state);
				// The if governs only the switch. A missing or unknown state skips the switch, yet
				// the list adapter below is still notified.
				if(playbackState != null)
				switch(playbackState)
				{
				case Preparing:
					if(activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					Audio77170.updatePlayPause(activity, true);
					Audio77170.stopProgressBlink(activity);
					if(activity.seekBar != null)
						activity.seekBar.setProgress(0);
					Audio77170.setCurrentTime(activity, "0:00");
					break;

				case Stopped:
					Audio77170.resetProgress(activity);
					Audio77170.updatePlayPause(activity, false);
					Audio77170.stopProgressBlink(activity);
					// On stop the title is cleared unless it already equals the no-track string.
					if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;

				case Playing:
					Audio77170.shouldRefreshOnPlay();
					activity.updateSeekBar();
					Audio77170.updatePlayPause(activity, true);
					Audio77170.stopProgressBlink(activity);
					break;

				case Paused:
					Audio77170.updatePlayPause(activity, false);
					Audio77170.startProgressBlink(activity);
					break;

				default:
					break;
				}
				// Redraws the list after every STATE_CHANGED broadcast.
				BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
				if(baseAdapter != null)
					baseAdapter.notifyDataSetChanged();
			} else
			if("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action))
			{
				if(activity.seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					Audio77170.setCurrentTime(activity, Audio77170.formatTime(seekPosition));
				} else
				{
					Audio77170.shouldRefreshOnSeek();
				}
			} else
			if("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Audio77170.shouldUpdateNowPlaying();
				String nowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. Non-empty text is blanked when
				// the service is stopped and the title is not already that string.
				if(nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = activity.getString(R.string.no_track);
				} else
				{
					if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else
			if(!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action) && "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action))
			{
				// Only ERROR reaches this branch, and TRACK_CHANGED is not handled; a null message
				// keeps the title.
				String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if(errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}

	/**
	 * Turns the STATE extra into a PlaybackState. A null or unrecognised name yields null instead
	 * of throwing, so onReceive skips the state switch for it.
	 */
	private static PlaybackState parseState(String name)
	{
		if(name == null)
			return null;
		try
		{
			return PlaybackState.valueOf(name);
		}
		catch(IllegalArgumentException e)
		{
			return null;
		}
	}

	final Audio77170 activity;

	public Audio77170AudioServiceReceiver(Audio77170 activity)
	{
		super();
		this.activity = activity;
	}
}
