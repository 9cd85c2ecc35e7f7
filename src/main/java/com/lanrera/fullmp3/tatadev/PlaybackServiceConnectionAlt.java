package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio77172 to the playback service and decides whose playlist both sides use afterwards.
 */
final class PlaybackServiceConnectionAlt implements ServiceConnection
{
  //-----------------------------------------------------------------------
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    // Get the service object.
    activity.audioService = (AudioService)((ServiceBinder)service).getService();
    activity.serviceConnected = true;

    activity.updateSeekBar();
    activity.refreshState();
    // A service found paused at bind time stays paused; only the state display shows it.
    if (activity.audioService.getState() == PlaybackState.Paused)
    {
      activity.refreshState();
    }

    // Figure out what playlist we're using.
    if ((activity.playlist != null) && (activity.audioService != null))
    {
      Playlist ssList = activity.audioService.getPlaylist();
      // A missing or empty service playlist means the service has nothing of its own. The
      // activity's list is then handed over instead.
      if ((ssList != null) && (ssList.size() != 0))
      {
        // On a match, the service's instance replaces the activity's, so both share one object. If
        // the lists don't match, neither side's playlist is changed.
        if (activity.playlist.matches(ssList))
        {
          // Overwrite the foreground activity's reference.
          activity.playlist = ssList;

          // Sync the service's current settings.
          activity.audioService.syncSettings();
          activity.audioService.setPlaybackTarget(activity.getPlaybackTarget());

          // Make sure the list view has been updated to reflect
          //   any changes to the current playback item.
          activity.getPlaybackTarget();
          PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
          // The adapter can be null. When present, it is pointed at the shared list.
          if (adapter != null) adapter.setPlaylist(ssList);
        }
      }
      else
      {
        // Hand over the existing playlist to the service.
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.syncSettings();
        activity.audioService.setPlaybackTarget(activity.getPlaybackTarget());
      }

      activity.getPlaybackTarget();

      // Kick off a playlist refresh and cache sync if necessary
      //   after we update the playlist to match the service.
      if (activity.pendingReload)
      {
        // Runs only after the playlist handoff, so the reload and cache sync see the final list.
        // pendingReload is not cleared here.
        Audio77172.reloadPlaylist(activity);
        Audio77172.refreshCache(activity);
      }
    }

    // Runs on every bind, whether or not the activity had a playlist.
    Audio77172.finishServiceBinding(activity);
  }

  //-----------------------------------------------------------------------
  public void onServiceDisconnected(ComponentName name)
  {
    // Only the flag is cleared; the audioService reference stays set.
    activity.serviceConnected = false;
  }

  //-----------------------------------------------------------------------
  PlaybackServiceConnectionAlt(Audio77172 activity)
  {
    this.activity = activity;
  }

  //-----------------------------------------------------------------------
  final Audio77172 activity;
}
