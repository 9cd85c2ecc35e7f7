/*
 * Applies the results of Audio77145_PlaylistManager to an Audio77145 activity. LOADED and EXPANDED
 * both install the loaded playlist with the activity's repeat and play order, sync it with the
 * service, and redraw the list and mode icons. LOADED also saves, updates the seek bar and resumes
 * blinking when paused. NOT_LOADED starts expansion, and an expansion ERROR hides the refresh
 * progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles the results of Audio77145_PlaylistManager's work. */
public class Audio77145PlaylistManagerReceiver extends BroadcastReceiver {
  /** The activity. */
  final Audio77145 activity;

  /**
   * Constructs an instance with the specified activity.
   * @param activity the Audio77145 instance.
   */
  public Audio77145PlaylistManagerReceiver(final Audio77145 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    if ("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
      // Hand the new playlist to the service only if it has none or plays
      // the same playlist.
      final boolean synchAudioService =
          activity.audioService != null
              && (activity.audioService.getPlaylist() == null
                  || activity.audioService.getPlaylist().matches(activity.playlist));

      // Modes are read before the playlist is replaced and set on the new one, so a reload keeps
      // the user's shuffle and repeat.
      final RepeatMode repeatMode = activity.getRepeatMode();
      final PlayOrder playOrder = activity.getPlaylistMode();
      final Playlist thePlaylist = Audio77145_PlaylistManager.getLoadedPlaylist();

      // A null loaded playlist leaves the activity as it was.
      if (thePlaylist != null) {
        activity.playlist = thePlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);

        Audio77145.syncServicePlaylist(activity, activity.playlist);
        Audio77145.refreshList(activity, activity.getListView());

        // Apply shuffle and repeat modes.
        Audio77145.updateModeIcons(activity);
        // Saving happens only on the LOADED path.
        activity.savePlaylist();

        // This flag was computed against the old playlist before the swap, and being true implies
        // audioService was non-null.
        if (synchAudioService) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }

        // Update the progress bar.
        activity.updateSeekBar();

        // Restores the paused blink only when the service is paused on this activity's playlist.
        if (activity.audioService != null
            && activity.isPlayingCurrentPlaylist()
            && activity.audioService.getState() == PlaybackState.Paused) {
          Audio77145.startProgressBlink(activity);
        }
      }
    } else if ("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // No saved playlist found, so expand it from its resources.
      activity.expandPlaylist();
    } else if ("com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      // Same test as the LOADED branch, taken before activity.playlist changes.
      final boolean synchAudioService =
          activity.audioService != null
              && (activity.audioService.getPlaylist() == null
                  || activity.audioService.getPlaylist().matches(activity.playlist));

      final RepeatMode repeatMode = activity.getRepeatMode();
      final PlayOrder playOrder = activity.getPlaylistMode();
      final Playlist item = Audio77145_PlaylistManager.getLoadedPlaylist();

      if (item != null) {
        activity.playlist = item;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);

        // The same sync and list refresh as on LOADED, but this path does not save or touch the
        // seek bar.
        Audio77145.syncServicePlaylist(activity, activity.playlist);
        Audio77145.refreshList(activity, activity.getListView());

        // Apply shuffle and repeat modes.
        Audio77145.updateModeIcons(activity);

        if (synchAudioService) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
      }

      // Runs whether or not a playlist was returned, so every EXPANDED broadcast clears the
      // refresh indicator.
      activity.hideRefreshProgress();
    } else if (!"com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)
        && "com.lanrera.fullmp3.tatadev.Audio77145.PlaylistManager.broadcast.ERROR".equals(action)) {
      // Only ERROR gets here, since SAVED also fails the second test.
      final String noteString =
          intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");

      if (noteString != null) {
        // valueOf throws IllegalArgumentException for an unknown name; only ERROR_EXPANDING leads
        // to an action.
        final PlaylistStatus note = PlaylistStatus.valueOf(noteString);
        switch (note) {
          case ERROR_EXPANDING:
            activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
