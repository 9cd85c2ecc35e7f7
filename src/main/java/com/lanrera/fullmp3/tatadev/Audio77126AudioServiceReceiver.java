/*
 * Mirrors the audio service's playback broadcasts onto an Audio77126 screen, but only while that
 * screen's playlist is the one playing. State changes drive the play state, seek bar, time label
 * and progress ticker through static helpers on Audio77126, then redraw the list. Position changes
 * move the seek bar and time label. Now-playing text and error messages set the track title.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77126AudioServiceReceiver extends BroadcastReceiver
{
    final Audio77126 activity;

    public Audio77126AudioServiceReceiver(final Audio77126 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Every broadcast is ignored unless isPlaylistPlaying() returns true.
        if (this.activity.isPlaylistPlaying()) {
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                // valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException for a name that is not a PlaybackState constant.
                switch (PlaybackState.valueOf(stateName)) {
                    case Stopped: {
                        // Stopped resets the seek bar and shows the not-playing state; the title
                        // is cleared unless the status text is null or already the no-track
                        // string.
                        Audio77126.resetSeekBar(this.activity);
                        Audio77126.showPlayingState(this.activity, false);
                        Audio77126.stopProgressTicker(this.activity);
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            // Preparing takes the title from the service's now-playing text, then
                            // zeroes the seek bar and shows 0:00.
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        Audio77126.showPlayingState(this.activity, true);
                        Audio77126.stopProgressTicker(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        Audio77126.showCurrentTime(this.activity, "0:00");
                        break;
                    }
                    case Playing: {
                        Audio77126.isPlayingDebugEnabled();
                        this.activity.updateSeekBar();
                        Audio77126.showPlayingState(this.activity, true);
                        Audio77126.stopProgressTicker(this.activity);
                        break;
                    }
                    case Paused: {
                        Audio77126.showPlayingState(this.activity, false);
                        // Paused is the only state that starts the progress ticker; Stopped,
                        // Preparing and Playing all stop it.
                        Audio77126.startProgressTicker(this.activity);
                        break;
                    }
                    default:
                        break;
                }
                // The adapter is redrawn after every state change, including states that fall
                // through to default.
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0, and the label text comes from
                    // Audio77126.formatTime; with no seek bar nothing on screen moves.
                    final int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Audio77126.showCurrentTime(this.activity, Audio77126.formatTime(position));
                }
                else {
                    Audio77126.isPositionDebugEnabled();
                }
            }
            else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio77126.isNowPlayingDebugEnabled();
                final String nowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                String title;
                // Empty or missing text gives the no-track string; text arriving while the service
                // is Stopped gives an empty title unless the status text is null or already no
                // track; otherwise the text itself is shown. For example, "Song" while Playing
                // shows "Song".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    title = this.activity.getString(R.string.no_track);
                }
                else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    title = "";
                }
                else {
                    title = nowPlayingText;
                }
                this.activity.setTrackTitle(title);
            }
            else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {}
            else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                // A null error message leaves the title as it was.
                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }
    }
}
