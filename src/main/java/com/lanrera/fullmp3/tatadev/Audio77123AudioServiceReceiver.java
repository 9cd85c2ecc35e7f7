/*
 * Relays audio service broadcasts to the Audio77123 screen while its playlist is the one playing.
 * Each state change resets or updates the seek bar, time label and play/pause buttons. It also
 * starts or stops the progress helper that drives the time display, then redraws the list.
 * Position changes move the seek bar and time text, now-playing text sets the title, and errors
 * show their message.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77123AudioServiceReceiver extends BroadcastReceiver {
    final Audio77123 activity;

    public Audio77123AudioServiceReceiver(Audio77123 parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is absent or is not a PlaybackState name;
                // constants without a case pass through the switch untouched.
                PlaybackState newState = PlaybackState.valueOf(stateName);
                switch (newState) {
                case Stopped:
                    // Only Stopped looks the seek bar up by id when the field is null, and it
                    // stores the result back in the activity for later broadcasts.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    // Each stop of the helper is paired with forcing the time label visible, so
                    // the label shows whatever state the helper left it in; both must be non-null
                    // or neither happens.
                    if (activity.progressHelper != null && activity.currentTimeView != null) {
                        activity.progressHelper.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressHelper != null && activity.currentTimeView != null) {
                        activity.progressHelper.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;

                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressHelper != null && activity.currentTimeView != null) {
                        activity.progressHelper.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // Paused starts the helper without checking currentTimeView; it is the only
                    // state that does so.
                    if (activity.progressHelper != null) {
                        activity.progressHelper.start();
                    }
                    break;
                }
                // Runs after every state change; the adapter must be a BaseAdapter or the cast
                // throws.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position serves as both seek bar progress and TimeFormatter input;
                    // without a seek bar nothing changes.
                    int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string; a stopped service blanks any
                // other text when statusText is set and differs from that string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                // A null message leaves the current title as it was.
                String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
