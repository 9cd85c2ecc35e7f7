/*
 * Relays audio service broadcasts to the Audio77109 screen while this screen's playlist is the one
 * playing, calling the activity's own helpers for buttons, seek bar and time label. State changes
 * update controls and title, then refresh the list. Position changes move the seek bar and time
 * text. Now-playing text sets the title, falling back to the no-track string, and errors show
 * their message.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77109AudioServiceReceiver extends BroadcastReceiver {
    final Audio77109 activity;

    public Audio77109AudioServiceReceiver(Audio77109 audioActivity) {
        super();
        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This if has no braces, so it guards the whole else-if chain below; broadcasts that
        // arrive while another playlist plays are ignored.
        if (activity.isPlayingThisPlaylist())
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                String playbackMode = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                // valueOf throws when the STATE extra is absent or names no PlaybackState
                // constant.
                switch (PlaybackState.valueOf(playbackMode)) {
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        // Preparing, Playing and Stopped call showCurrentTime, while Paused calls
                        // blinkCurrentTime instead, so the time display blinks only while paused.
                        activity.showCurrentTime();
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeCurrent("0:00");
                        break;

                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.showCurrentTime();
                        break;

                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.showCurrentTime();
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.blinkCurrentTime();
                        break;
                    default:
                        break;
                }
                // Runs after every state change so the list rebinds; getListAdapter must return a
                // BaseAdapter for the cast.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null)
                    baseAdapter.notifyDataSetChanged();
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    // The position is both seek bar progress and TimeFormatter input; with no seek
                    // bar, neither is updated.
                    activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                // Example: an empty extra becomes the no-track string, while a non-empty one is
                // blanked only if the service is stopped and statusText differs from that string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)
                    && "com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches here, since TRACK_CHANGED fails the second test; a
                // null message keeps the current title.
                String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
    }
}
