/*
 * Mirrors audio service broadcasts onto the Audio77127 playlist screen, but only while that
 * activity reports it is playing its own playlist. The action string picks the update: a state
 * change sets the play/pause buttons, seek bar, time label and controls helper, then redraws the
 * list; a position change moves the seek bar and time label; now-playing text and error broadcasts
 * set the track title. All work goes straight to the activity's fields, so those views may be null
 * and are checked before use.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77127AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and service handle this receiver updates; fixed at construction.
     */
    final Audio77127 activity;

    public Audio77127AudioServiceReceiver(Audio77127 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped while another playlist is playing, so this screen shows nothing
        // from that playback.
        if (!this.activity.isPlayingThisPlaylist()) {
            // nothing to do
        }
        else if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
            intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
            // valueOf needs the exact constant name; a null or unknown STATE extra throws here,
            // before any view changes.
            PlaybackState state = PlaybackState.valueOf(stateName);
            switch (state) {
                case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    this.activity.updatePlayPauseButtons(true);
                    // Preparing restarts the track display: helper stopped, time label shown, seek
                    // bar and time reset to zero.
                    if (this.activity.controlsHelper != null && this.activity.currentTimeView != null) {
                        this.activity.controlsHelper.stop();
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setCurrentTime("0:00");
                    break;
                case Stopped:
                    // Stopped may arrive before the seek bar field is set, so it is looked up by
                    // id first; only this case does the lookup.
                    if (this.activity.seekBar == null) {
                        this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                    }
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setCurrentTime("0:00");
                    this.activity.updatePlayPauseButtons(false);
                    if (this.activity.controlsHelper != null && this.activity.currentTimeView != null) {
                        this.activity.controlsHelper.stop();
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // Clears the title unless it already shows the no-track text, which keeps that
                    // placeholder visible.
                    if (this.activity.statusText != null
                        && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    // Paused starts the controls helper, which every other handled state stops.
                    if (this.activity.controlsHelper != null) {
                        this.activity.controlsHelper.start();
                    }
                    break;
                case Playing:
                    this.activity.updateSeekBar();
                    this.activity.updatePlayPauseButtons(true);
                    if (this.activity.controlsHelper != null && this.activity.currentTimeView != null) {
                        this.activity.controlsHelper.stop();
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            // The list is redrawn after every state change; the cast expects the list adapter to
            // be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
            if (this.activity.seekBar != null) {
                // A broadcast without SEEK_POSITION falls back to 0, so the bar and label go to
                // the start.
                int pos = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(pos);
                this.activity.setCurrentTime(TimeFormatter.format(pos));
            }
        }
        else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String title = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
            // Null or empty text shows the no-track string; non-empty text is blanked only when
            // the service is stopped and the title is not already the no-track string.
            if (title == null || title.length() == 0) {
                title = this.activity.getString(R.string.no_track);
            }
            else if (this.activity.audioService != null
                && this.activity.audioService.getState() == PlaybackState.Stopped
                && this.activity.statusText != null
                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                title = "";
            }
            this.activity.setTrackTitle(title);
        }
        else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {

        }
        else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
            // Error text replaces the title; a missing message leaves the title as it was.
            if (errorMessage != null) {
                this.activity.setTrackTitle(errorMessage);
            }
        }
    }
}
