/*
 * Connects Audio77123 to the bound AudioService. On connect it stores the service, refreshes the
 * seek bar and views, starts progressHelper when paused, and reconciles the two playlists. If the
 * service has no playlist or an empty one, the activity's playlist is pushed to it. If the
 * activity's playlist matches the service's, the activity takes the service's instance and points
 * the adapter at it. Both cases refresh the service and set its play order from getPlaylistMode.
 * Cache state is reset at the end of every connect.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123, ServiceBinder, AudioService, PlaybackState, 
//            Playlist, PlaylistAdapter

final class PlayerServiceConnection3 implements ServiceConnection
{

    PlayerServiceConnection3(Audio77123 owner)
    {
        player = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        player.audioService = (AudioService)((ServiceBinder)service).getService();
        player.serviceConnected = true;
        player.updateSeekBar();
        player.updateViews();
        // progressHelper is started here only for the Paused state.
        if (player.audioService.getState() == PlaybackState.Paused)
            player.progressHelper.start();
        if (player.playlist != null && player.audioService != null)
        {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // If the service holds a different, non-matching playlist, neither branch runs and
            // both playlists stay as they are.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setPlayOrder(player.getPlaylistMode());
            } else
            if (player.playlist.matches(servicePlaylist))
            {
                // After this assignment the activity and the service share one Playlist object.
                player.playlist = servicePlaylist;
                player.audioService.refresh();
                player.audioService.setPlayOrder(player.getPlaylistMode());
                player.getPlaylistMode();
                PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            player.getPlaylistMode();
            // updateListAdapter runs only when pendingSelectionRestore is set.
            if (player.pendingSelectionRestore)
            {
                player.updateListAdapter(player.getListView());
            }
        }
        player.resetCacheState();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared. audioService still holds its last reference.
        player.serviceConnected = false;
    }

    final Audio77123 player;
}
