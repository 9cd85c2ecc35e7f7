package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the player service and reconciles the two playlists on connect.
 */
final class PlayerServiceConnection22 implements ServiceConnection {

    final Audio77142 activity;

    PlayerServiceConnection22(Audio77142 audio77142) {
        activity = audio77142;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio77142.refreshPlaybackUi();
        
        // The paused state is handled before the playlists are reconciled.
        if(activity.audioService.getState() == PlaybackState.Paused) {
        	Audio77142.handlePausedState(activity);
        }
        
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // If the service has no playlist, or an empty one, it takes the activity's playlist
            // and restores the saved position.
            if(playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.restorePosition(Audio77142.getSavedPosition());
            } else
            if(activity.playlist.differsFrom(playlist))
            {
                activity.playlist = playlist;
                activity.audioService.refresh();
                activity.audioService.restorePosition(Audio77142.getSavedPosition());
                Audio77142.getSavedPosition();
                android.widget.ListAdapter listadapter = activity.getListAdapter();
                if(listadapter != null)
                    ((PlaylistAdapter)listadapter).setPlaylist(playlist);
            }
            Audio77142.getSavedPosition();
            if (activity.needsPlaybackSync)
            {
                Audio77142.restoreSeekPosition(activity);
                Audio77142.restorePlaybackUi(activity);
            }
        }
        // This is called on every connect, even without a playlist.
        Audio77142.onServiceReady(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag changes; audioService keeps its last value.
        activity.serviceConnected = false;
    }

    
}
