package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors AudioService broadcasts in the activity. Every broadcast is ignored unless the service
 * is playing this activity's playlist.
 */
public class Audio77170$AudioServiceReceiver extends BroadcastReceiver
{

	public void onReceive(Context context, Intent intent)
	{
		String s = intent.getAction();
		if(activity.isPlayingThisPlaylist())
		{
			if("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(s))
			{
				String s3 = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
				intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
				// A missing or unknown state gives null and skips the switch; the list is still
				// redrawn.
				PlaybackState playbackstate = parseState(s3);
				if(playbackstate != null)
				switch(playbackstate)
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
					// The title is cleared unless it already shows the "no track" text.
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
				BaseAdapter baseadapter1 = (BaseAdapter)activity.getListAdapter();
				if(baseadapter1 != null)
					baseadapter1.notifyDataSetChanged();
			} else
			if("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(s))
			{
				if(activity.seekBar != null)
				{
					int i = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(i);
					Audio77170.setCurrentTime(activity, Audio77170.formatTime(i));
				} else
				{
					Audio77170.shouldRefreshOnSeek();
				}
			} else
			if("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
			{
				Audio77170.shouldUpdateNowPlaying();
				String s2 = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
				if(s2 == null || s2.length() == 0)
				{
					s2 = activity.getString(R.string.no_track);
				} else
				{
					// While the service is stopped, a non-empty text becomes blank when the
					// current title is set and differs from "no track".
					if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						s2 = "";
				}
				activity.setTrackTitle(s2);
			} else
			if(!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(s) && "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(s))
			{
				String s1 = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
				if(s1 != null)
					activity.setTrackTitle(s1);
			}
		}
	}

	/**
	 * Returns null for a null or unknown name instead of throwing.
	 */
	private static PlaybackState parseState(String s)
	{
		if(s == null)
			return null;
		try
		{
			return PlaybackState.valueOf(s);
		}
		catch(IllegalArgumentException illegalargumentexception)
		{
			return null;
		}
	}

	final Audio77170 activity;

	public Audio77170$AudioServiceReceiver(Audio77170 audio77170)
	{
		super();
		activity = audio77170;
	}
}
