/*
 * Applies playlist manager results to the Audio77087 screen: on a load or an expansion it takes
 * the manager's current playlist, gives it the activity's repeat and shuffle modes and syncs it to
 * the audio service. It also refreshes the list and mode indicators. A loaded playlist is also
 * saved and the seek bar updated. A not-loaded result calls expandPlaylist, and an expansion or an
 * ERROR_EXPANDING status hides the refresh progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77087PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Audio77087 activity;
  
  public Audio77087PlaylistManagerReceiver(Audio77087 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      boolean isCurrentPlaylist = true;
      // This is evaluated against the old playlist, before the field is replaced. No service gives
      // false, a service without a playlist gives true, and a service holding a non-matching
      // playlist gives false. A true result implies audioService is non-null.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist)))) {
        isCurrentPlaylist = false;
      }
      // The modes are captured before the reassignment below and then copied onto the new
      // playlist.
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder shuffleMode = this.activity.getShuffleMode();
      Playlist newPlaylist = Audio77087_PlaylistManager.getCurrentPlaylist();
      // A null playlist from the manager leaves the activity unchanged.
      if (newPlaylist != null)
      {
        this.activity.playlist = newPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(shuffleMode);
        // syncServicePlaylist runs in both cases; the direct setPlaylist and refresh below run
        // only when isCurrentPlaylist holds.
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.refreshListAdapter(this.activity.getListView());
        this.activity.updateModeIndicators();
        this.activity.savePlaylist();
        if (isCurrentPlaylist)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        this.activity.updateSeekBar();
        // Only a bound service with this playlist playing and paused stops the indicator fader.
        if ((this.activity.audioService != null) && (this.activity.isPlaylistPlaying()) && (this.activity.audioService.getState() == PlaybackState.Paused)) {
          this.activity.stopIndicatorFader();
        }
      }
    }
    else if ("com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      this.activity.expandPlaylist();
    }
    else if ("com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      boolean isCurrentPlaylist = true;
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist)))) {
        isCurrentPlaylist = false;
      }
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder shuffleMode = this.activity.getShuffleMode();
      Playlist newPlaylist = Audio77087_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null)
      {
        this.activity.playlist = newPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(shuffleMode);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.refreshListAdapter(this.activity.getListView());
        this.activity.updateModeIndicators();
        if (isCurrentPlaylist)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
      }
      // The refresh progress is hidden whether or not a playlist was returned.
      this.activity.hideRefreshProgress();
    }
    else if ((!"com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.lanrera.fullmp3.tatadev.Audio77087.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      // Only ERROR reaches here; PLAYLIST_SAVED is not handled.
      String statusText = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
      if (statusText != null)
      {
        // valueOf throws for a name that is no PlaylistStatus constant.
        PlaylistStatus status = PlaylistStatus.valueOf(statusText);
        switch (status)
        {
        case ERROR_EXPANDING: 
          this.activity.hideRefreshProgress();
          break;
        default: 
          break;
        }
      }
    }
  }
}
