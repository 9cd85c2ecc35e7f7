/*
 * Connects the second activity to the player service and aligns their playlists. On connect it
 * stores the service, marks it bound, updates the seek bar and mode icons, and starts the progress
 * timer if playback is paused. A service with no playlist receives the activity's. If the service
 * holds a matching one, the activity adopts that instance and passes it to the adapter. Disconnect
 * only clears the bound flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection22 implements ServiceConnection {

    final Audio77142 activity;

    PlayerServiceConnection22(Audio77142 owner) {
        activity = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        activity.refreshModeIcons();
        
        if(activity.audioService.getState() == PlaybackState.Paused) {
        	activity.progressTimer.start();
        }
        
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced. A non-empty one that does not match is
            // left alone, and the activity keeps its own.
            if(playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getPlayOrderPref());
            } else
            if(activity.playlist.matches(playlist))
            {
                activity.playlist = playlist;
                activity.audioService.refresh();
                activity.audioService.setPlayOrder(activity.getPlayOrderPref());
                activity.getPlayOrderPref();
                android.widget.ListAdapter listadapter = activity.getListAdapter();
                if(listadapter != null)
                    ((PlaylistAdapter)listadapter).setPlaylist(playlist);
            }
            activity.getPlayOrderPref();
            if (activity.restorePending)
            {
                activity.applyPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
            }
        }
        activity.resetCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }

    
}
