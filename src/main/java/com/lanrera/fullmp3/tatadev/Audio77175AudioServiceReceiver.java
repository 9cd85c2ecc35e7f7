/*
 * Reflects audio service broadcasts in an Audio77175 activity while that activity reports it is
 * playing its playlist; any broadcast arriving otherwise is ignored. A state change drives the
 * play/pause buttons, the seek bar and elapsed-time text, the timeUpdater and the track title,
 * then redraws the list adapter. Position broadcasts move the seek bar and time text together.
 * Now-playing text broadcasts choose between the given text, the no-track string and an empty
 * title, and a non-null error message becomes the title.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77175AudioServiceReceiver extends BroadcastReceiver {
    
    final Audio77175 activity;

    /**
     * Keeps the activity whose views and fields the handlers read and update; the final field is
     * never replaced.
     */
    public Audio77175AudioServiceReceiver(final Audio77175 a) {
        activity = a;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        
        final String action = intent.getAction();
        
        // Only handle broadcasts while the service plays this playlist.
        final boolean self = activity.isPlayingPlaylist();
        if (self) {
            
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                
                final String value = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                
                // The STATE extra must hold a PlaybackState constant name: a missing extra makes
                // valueOf throw NullPointerException and an unknown one IllegalArgumentException,
                // both escaping onReceive.
                PlaybackState state = PlaybackState.valueOf(value);
                switch (state) {
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    // The updater is started and the time view shown only when both exist; if
                    // either is null, neither step runs.
                    if (activity.timeUpdater != null && activity.currentTimeView != null) {
                        activity.timeUpdater.start();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    // Preparing always resets the elapsed time to 0:00, even when there is no seek
                    // bar to reset.
                    activity.setCurrentTime("0:00");
                    
                    break;
                    
                case Playing:
                    // Reset the seeker and set the track title fields.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if (activity.timeUpdater != null && activity.currentTimeView != null) {
                        activity.timeUpdater.start();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                    
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // A pause stops the updater but leaves the time view's visibility and the seek
                    // bar as they are.
                    if (activity.timeUpdater != null) {
                        activity.timeUpdater.stop();
                    }
                    break;
                    
                case Stopped:
                    // Reset the seek bar.
                    if (activity.seekBar == null) {
                        // Only here is a missing seek bar looked up. Storing it in the activity
                        // lets later POSITION_CHANGED broadcasts, which skip all work while the
                        // field is null, move it.
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    
                    activity.updatePlayPauseButtons(false);
                    if (activity.timeUpdater != null && activity.currentTimeView != null) {
                        activity.timeUpdater.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    // No longer playing anything.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                    
                default:
                    break;
                }
                
                // Runs after every state change, including states that fall to default, so the
                // list is redrawn for the new state.
                final BaseAdapter playlistAdapter = (BaseAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                }
            }
            
            // The current track has changed positions.
            else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0, so the bar and time text drop to
                    // the start; with no seek bar, neither is touched.
                    int seconds = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seconds);
                    activity.setCurrentTime(TimeFormatter.format(seconds));
                }
            }
            
            // Set the label above the seek bar indicating what is playing.
            else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                // For example, non-empty text that arrives while the service reports Stopped and a
                // title other than no-track is showing becomes an empty string, so the title is
                // cleared rather than replaced.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (
                    activity.audioService != null &&
                    activity.audioService.getState() == PlaybackState.Stopped &&
                    activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))
                ) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            }
            
            // Nothing to do for a track change.
            else if ("com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) {
                
            }
            
            // Show the error message.
            else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                // A null message keeps the current title.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
