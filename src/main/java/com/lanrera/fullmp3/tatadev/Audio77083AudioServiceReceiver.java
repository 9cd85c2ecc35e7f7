/*
 * Turns audio-service broadcasts into UI updates on an Audio77083 screen. Each intent is acted on
 * only while that screen's playlist is the one playing, and the action then picks the branch.
 * Playback state changes drive the play/pause display, the progress timer and the seek bar, then
 * redraw the list. Position changes move the seek bar and time text, and now-playing text and
 * error messages set the track title.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receives broadcasts from the audio service
public class Audio77083AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Screen this receiver updates; fixed at construction and read on every broadcast, so it must
     * not be null.
     */
    final Audio77083 activity;


    public Audio77083AudioServiceReceiver(Audio77083 theActivity) {
        activity = theActivity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Broadcasts arriving while another playlist plays are dropped entirely, so no branch
        // below touches this screen's controls for a playlist it is not showing.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action)) {
                BaseAdapter adapter;
                String stateCode = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
                int playerOrdinal = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
                // valueOf throws when STATE is missing or is not a PlaybackState name, so every
                // STATE_CHANGED sender must include it; PLAYER_TYPE defaults to 0 and its value is
                // not used further.
                PlaybackState state = PlaybackState.valueOf(stateCode);
                
                switch (state) {
                    case Stopped:
                        Audio77083.resetSeekBar(activity);
                        Audio77083.showPlayPauseState(activity, false);
                        Audio77083.startProgressTimer(activity);
                        
                        // The title is blanked only when statusText is set and differs from the
                        // no-track string; otherwise it is left as it is.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        
                        break;
                        
                    case Preparing:
                        if (activity.audioService != null) {
                            // The title comes from the bound service; if no service is bound yet,
                            // the previous title stays.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        
                        Audio77083.showPlayPauseState(activity, true);
                        Audio77083.startProgressTimer(activity);
                        
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        
                        // The seek bar and time text restart from zero while the new track
                        // prepares.
                        Audio77083.showCurrentTime(activity, "0:00");
                        break;
                        
                    case Playing:
                        activity.refreshSeekBar();
                        Audio77083.showPlayPauseState(activity, true);
                        Audio77083.startProgressTimer(activity);
                        
                        break;
                        
                    case Paused:
                        Audio77083.showPlayPauseState(activity, false);
                        Audio77083.stopProgressTimer(activity);
                        
                        break;
                        
                    default:
                        break;
                }
                
                // Runs after every state change, including states the switch ignores, so list rows
                // can reflect the new state; the cast requires the list adapter to be a
                // BaseAdapter.
                adapter = (BaseAdapter) activity.getListAdapter();
                
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION falls back to 0, which puts the seek bar and time
                    // text at the start.
                    int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
                    
                    activity.seekBar.setProgress(position);
                    Audio77083.showCurrentTime(activity, Audio77083.formatTime(position));
                }
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
                
                // Missing or empty text shows the no-track string. Example: while the service is
                // Stopped and the title reads something other than no-track, a non-empty text such
                // as a track name is replaced by an empty title.
                if ((text == null) || (text.length() == 0)) {
                    text = activity.getString(R.string.no_track);
                } else if (((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
                
                activity.setTrackTitle(text);
            } else if ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
                
                // A missing message leaves the current title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
