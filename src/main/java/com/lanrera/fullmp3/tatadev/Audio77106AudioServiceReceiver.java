/*
 * Reflects audio-service broadcasts in an Audio77106 activity's playback UI while that activity is
 * playing this playlist; in any other case every broadcast is ignored. STATE_CHANGED sets the
 * play/pause buttons, the fade animator on the current-time view, the seek bar and the time label
 * for each PlaybackState, then repaints the list. POSITION_CHANGED moves the seek bar and the time
 * label, NOW_PLAYING_TEXT_CHANGED and ERROR set the track title, and TRACK_CHANGED is ignored. The
 * receiver keeps no state of its own; it only writes activity fields and calls activity methods.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * This receiver gets callbacks from the audio service when the state changes.
 */
public class Audio77106AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Target activity through which every UI change goes; the Stopped case may store a looked-up
     * seek bar back into its seekBar field.
     */
    final Audio77106 activity;

    public Audio77106AudioServiceReceiver(Audio77106 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Gate for all actions: when this is false, nothing is handled.
        if (activity.isPlayingThisPlaylist())
        {

            // Handle a state change in the audio player
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action))
            {
                String statusString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                // A missing STATE extra or a name outside PlaybackState makes valueOf throw, so
                // the sender has to supply a valid constant name.
                PlaybackState status = PlaybackState.valueOf(statusString);
                switch (status)
                {
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // The animator is stopped and the time view is then set VISIBLE, so the
                        // label ends up shown whatever the animation had done to it. Both
                        // references must be non-null for either step to run.
                        if (activity.fadeAnimator != null && activity.currentTimeView != null)
                        {
                            activity.fadeAnimator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    // Paused is the only state that starts the fade animator; Preparing, Playing
                    // and Stopped all stop it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.fadeAnimator != null)
                        {
                            activity.fadeAnimator.start();
                        }
                        break;

                    case Playing:
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.fadeAnimator != null && activity.currentTimeView != null)
                        {
                            activity.fadeAnimator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Stopped:
                        // If the seek bar was never bound, it is looked up by R.id.seekbar and
                        // cached in the activity; findViewById may return null, hence the second
                        // check.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.fadeAnimator != null && activity.currentTimeView != null)
                        {
                            activity.fadeAnimator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only if statusText differs from the no_track
                        // string, so that label is left in place after a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;

                    default:
                        // No special handling for other states
                        break;
                }

                // Repaint list
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                // Runs after every state, including ones with no case, so list rows are redrawn on
                // any change; a null adapter is skipped.
                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }

            // Check if player's update task reported its new position
            else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action))
            {
                // Handle position update
                if (activity.seekBar != null)
                {
                    // A millisecond position that defaults to 0, used as the seek bar progress
                    // and, formatted by TimeFormatter, as the time label. When seekBar is null the
                    // whole update is dropped, label included.
                    int seekPosition = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }

            // Check if player reported a change to track title or content
            else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no_track string. Otherwise, a Stopped service
                // blanks the title as long as statusText is not already no_track. For example,
                // "Song A" arriving while Stopped yields "".
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null &&
                         activity.audioService.getState() == PlaybackState.Stopped &&
                         activity.statusText != null &&
                         !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    // Playback stopped; clear now playing display
                    nowPlayingText = "";
                }

                activity.setTrackTitle(nowPlayingText);
            }

            else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to do on a track change
            }

            else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action))
            {
                // A missing ERROR_MESSAGE leaves the current title unchanged.
                String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
