/*
 * Connects the first activity to the player service and aligns their playlists. On connect it
 * stores the service, sets serviceConnected, updates the seek bar and playback UI, and runs the
 * paused-state handler if playback is paused. A missing or empty service playlist is replaced by
 * the activity's; a matching one is adopted by the activity and its adapter. Either way the saved
 * position is passed to restorePosition. When needsPlaybackSync is set, the seek position and
 * playback UI are restored, and onServiceReady ends every connect.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection6 implements ServiceConnection {

    final Audio77141 activity;

    PlayerServiceConnection6(Audio77141 audio77141)
    {
        activity = audio77141;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio77141.refreshPlaybackUi();
        
        if(activity.audioService.getState() == PlaybackState.Paused) {
        	Audio77141.handlePausedState(activity);
        }
        
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A non-empty service playlist that does not match is left untouched, and the activity
            // keeps its own list.
            if(playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.restorePosition(Audio77141.getSavedPosition());
            } else
            if(activity.playlist.matches(playlist))
            {
                activity.playlist = playlist;
                activity.audioService.refresh();
                activity.audioService.restorePosition(Audio77141.getSavedPosition());
                Audio77141.getSavedPosition();
                android.widget.ListAdapter listadapter = activity.getListAdapter();
                if(listadapter != null)
                    ((PlaylistAdapter)listadapter).setPlaylist(playlist);
            }
            Audio77141.getSavedPosition();
            if (activity.needsPlaybackSync)
            {
                Audio77141.restoreSeekPosition(activity);
                Audio77141.restorePlaybackUi(activity);
            }
        }
        Audio77141.onServiceReady(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceConnected = false;
    }

    
}
