/*
 * Connects the activity to the playback service: stores it, sets the bound flag, sets up the
 * controls and shows a paused state if the service is paused. If the service has no playlist or an
 * empty one, it receives the activity's playlist. If its playlist has the same tracks, that
 * playlist replaces the activity's own and the adapter's. Either way the service is prepared and
 * given the playback options, while a different non-empty playlist is left alone. Any pending
 * auto-play then starts and is cleared, and cache states are refreshed last.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection9 implements ServiceConnection {

  final Audio77167 activity;

  PlaybackServiceConnection9(final Audio77167 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder service) {

    activity.audioService = (AudioService)((ServiceBinder)service).getService();
    activity.serviceBound = true;

    activity.setupPlaybackControls();
    Audio77167.updatePlayerControls();

    if (activity.audioService.getState() == PlaybackState.Paused) {
      activity.showPausedState();
    }

    if (activity.playlist != null && activity.audioService != null) {

      final Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.preparePlaylist();
        activity.audioService.setPlaybackOptions(Audio77167.getPlaybackOptions());
      } else {
        if (activity.playlist.hasSameTracks(servicePlaylist)) {
          // From here on, the activity and the service share one playlist object.
          activity.playlist = servicePlaylist;
          activity.audioService.preparePlaylist();
          activity.audioService.setPlaybackOptions(Audio77167.getPlaybackOptions());
          Audio77167.getPlaybackOptions();
          final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }

      Audio77167.getPlaybackOptions();
      // Runs only after the playlists have been reconciled above.
      if (activity.pendingAutoPlay) {
        activity.startPendingPlayback();
        activity.clearPendingPlayback();
      }
    }

    activity.refreshCacheStates();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {

    // Disconnect only clears the flag; the service reference is kept.
    activity.serviceBound = false;
  }
}
