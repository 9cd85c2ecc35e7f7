package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123, ServiceBinder, AudioService, PlaybackState, 
//            Playlist, PlaylistAdapter

final class PlayerServiceConnection3 implements ServiceConnection
{

    PlayerServiceConnection3(Audio77123 audio77123)
    {
        player = audio77123;
    }

    /**
     * The binder must be a ServiceBinder or the cast throws.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        player.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        // Set before updateSeekBar and the later calls that read it.
        player.serviceConnected = true;
        player.updateSeekBar();
        player.updateViews();
        if (player.audioService.getState() == PlaybackState.Paused)
            player.progressHelper.start();
        if (player.playlist != null && player.audioService != null)
        {
            Playlist playlist1 = player.audioService.getPlaylist();
            // The service has no tracks, so it is handed this activity's playlist.
            if (playlist1 == null || playlist1.size() == 0)
            {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setPlayOrder(player.getPlaylistMode());
            } else
            if (player.playlist.matches(playlist1))
            {
                // Same source: the activity adopts the service's instance so activity, adapter and
                // service share one playlist. A different source leaves both as they are.
                player.playlist = playlist1;
                player.audioService.refresh();
                player.audioService.setPlayOrder(player.getPlaylistMode());
                player.getPlaylistMode();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)player.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist1);
            }
            player.getPlaylistMode();
            if (player.pendingSelectionRestore)
            {
                player.updateListAdapter(player.getListView());
            }
        }
        player.resetCacheState();
    }

    /**
     * Only the flag changes, and audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.serviceConnected = false;
    }

    final Audio77123 player;
}
