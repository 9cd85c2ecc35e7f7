/*
 * Mirrors audio service broadcasts onto the Audio77087 player controls, but only while the
 * activity reports that its playlist is playing. A state change updates the play/pause buttons,
 * indicator fader, seek bar and title, then redraws the list. Position changes move the seek bar
 * and time text, and text changes and errors set the title.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77087AudioServiceReceiver
  extends BroadcastReceiver
{
  final Audio77087 activity;
  
  public Audio77087AudioServiceReceiver(Audio77087 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // While another playlist is playing, every broadcast is dropped, so these controls track only
    // this activity's playlist.
    if (this.activity.isPlaylistPlaying())
    {
      if ("com.lanrera.fullmp3.tatadev.broadcast.STATE_CHANGED".equals(action))
      {
        String stateName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.STATE");
        intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.PLAYER_TYPE", 0);
        // valueOf throws when the STATE extra is missing or names no PlaybackState constant.
        PlaybackState state = PlaybackState.valueOf(stateName);
        switch (state)
        {
        case Preparing: 
          if (this.activity.audioService != null) {
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          }
          this.activity.updatePlayPauseButtons(true);
          this.activity.startIndicatorFader();
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          this.activity.setCurrentTime("0:00");
          break;
        case Stopped: 
          this.activity.resetSeekBar();
          this.activity.updatePlayPauseButtons(false);
          this.activity.startIndicatorFader();
          // The title is cleared unless statusText equals the no_track string, so a shown no-track
          // message survives a stop.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            this.activity.setTrackTitle("");
          }
          break;
        case Playing: 
          this.activity.updateSeekBar();
          this.activity.updatePlayPauseButtons(true);
          this.activity.startIndicatorFader();
          break;
        case Paused: 
          this.activity.updatePlayPauseButtons(false);
          this.activity.stopIndicatorFader();
          break;
        default: 
          break;
        }
        // This runs after every state, including those the switch ignores, so the list rows are
        // redrawn on each state change.
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.lanrera.fullmp3.tatadev.broadcast.POSITION_CHANGED".equals(action))
      {
        // Without a seek bar, the time text is not updated either.
        if (this.activity.seekBar != null)
        {
          int position = intent.getIntExtra("com.lanrera.fullmp3.tatadev.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTime(TimeFormatter.format(position));
        }
      }
      else if ("com.lanrera.fullmp3.tatadev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String streamDescription = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.NOW_PLAYING_TEXT");
        // Null or empty text becomes the no_track string. For example, text "A" arriving while the
        // service is Stopped and statusText holds other text becomes "", while "A" in any other
        // state is shown as given.
        if ((streamDescription == null) || (streamDescription.length() == 0))
        {
          streamDescription = this.activity.getString(R.string.no_track);
        }
        else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
          streamDescription = "";
        }
        this.activity.setTrackTitle(streamDescription);
      }
      else if ((!"com.lanrera.fullmp3.tatadev.broadcast.TRACK_CHANGED".equals(action)) && ("com.lanrera.fullmp3.tatadev.broadcast.ERROR".equals(action)))
      {
        // Only the ERROR action reaches here, and TRACK_CHANGED gets no handling. A missing
        // message leaves the current title.
        String message = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE");
        if (message != null) {
          this.activity.setTrackTitle(message);
        }
      }
    }
  }
}
