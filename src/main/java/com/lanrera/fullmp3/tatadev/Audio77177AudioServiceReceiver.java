/*
 * Turns audio service broadcasts into updates of the owning activity's seek bar, elapsed-time
 * text, play/pause buttons, blinking time indicator, track title and list rows. onReceive first
 * checks isPlayingPlaylist and then branches on the action. STATE_CHANGED sets the controls for
 * the new playback state, POSITION_CHANGED moves the seek bar, and NOW_PLAYING_TEXT_CHANGED and
 * ERROR replace the title. The receiver keeps no state of its own and reads and writes the
 * activity's fields directly, checking seekBar, loadingIndicator and currentTimeView for null
 * first.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService broadcasts onto the activity's views.
 */
public class Audio77177AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * The activity whose views are updated; it is assigned once by the constructor and never
     * replaced.
     */
    final Audio77177 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Everything is ignored unless the service is playing this activity's playlist.
        if(activity.isPlayingPlaylist())
        {
            if("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                int playerType = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                // A missing or unknown state name makes valueOf throw.
                switch(PlaybackState.valueOf(stateName))
                {
                // A track being prepared shows the service's now-playing text, puts the buttons in
                // the same mode as Playing, and rewinds the seek bar and time text to zero.
                case Preparing:
                    if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    // The indicator is stopped and the time view made visible only when both
                    // exist, so the time text shows again after a pause.
                    if(activity.loadingIndicator != null && activity.currentTimeView != null)
                    {
                        activity.loadingIndicator.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    // Only the stop branch looks the seek bar up by R.id.seekbar when the field is
                    // still null, so a stop can reset it before any other path has stored it.
                    if(activity.seekBar == null)
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);
                    if(activity.loadingIndicator != null && activity.currentTimeView != null)
                    {
                        activity.loadingIndicator.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // The title is cleared on stop unless it already shows the "no track"
                    // placeholder.
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                case Playing:
                    // STATE_CHANGED carries no position here, so the activity's refreshSeekBar
                    // brings the bar up to date.
                    activity.refreshSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if(activity.loadingIndicator != null && activity.currentTimeView != null)
                    {
                        activity.loadingIndicator.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // A paused state starts the blinking indicator; the other states stop it.
                    if(activity.loadingIndicator != null)
                        activity.loadingIndicator.start();
                    break;

                // Any other PlaybackState constant leaves the controls unchanged, but the rows are
                // still redrawn below.
                default:
                    break;
                }
                // The rows are redrawn after every state change so they show the new state.
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                // With no adapter set yet there are no rows to redraw.
                if(listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            } else
            if("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action))
            {
                if(activity.seekBar != null)
                {
                    // A missing SEEK_POSITION extra counts as 0, which moves the bar to the start.
                    // The same value feeds both the bar and the formatted time text, so they stay
                    // in step.
                    int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else
            if("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Example: "Song" arriving while the service is Stopped and the title shows
                // anything but no_track becomes ""; a null or empty extra always becomes the
                // no_track string.
                String statusText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                if(statusText != null && statusText.length() != 0)
                {
                    // While stopped, new non-empty text becomes blank so the stopped title stays
                    // empty. Empty text is replaced by the placeholder.
                    if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        statusText = "";
                } else
                {
                    statusText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(statusText);
            } else
            if(!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action) && "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action))
            {
                // Only ERROR shows its message as the title; TRACK_CHANGED needs nothing here.
                String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                // An ERROR without a message leaves the current title in place.
                if(message != null)
                    activity.setTrackTitle(message);
            }
        }
    }

    /**
     * The owner passed here is the only object the receiver ever touches.
     */
    public Audio77177AudioServiceReceiver(Audio77177 owner)
    {
        super();
        activity = owner;
    }
}
