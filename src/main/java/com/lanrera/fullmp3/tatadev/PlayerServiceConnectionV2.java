/*
 * Connects Audio77068 to AudioService and lines up the playlists once bound. onServiceConnected
 * stores the service, refreshes the UI, calls access$3900 and, if playback is Paused, access$6400;
 * it then takes over the service's playlist when its content equals the activity's, or gives the
 * activity's playlist to a service that has none, and finishes with access$6700.
 * onServiceDisconnected only clears serviceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionV2 implements ServiceConnection {
    final Audio77068 activity;
    
    PlayerServiceConnectionV2(Audio77068 audio77068) {
        this.activity = audio77068;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder localBinderService) {
        // A binder that is not a ServiceBinder makes this cast throw ClassCastException.
        ServiceBinder serviceBinder = (ServiceBinder) localBinderService;
        activity.service = (AudioService) serviceBinder.getService();
        activity.serviceBound = true;
        activity.refreshUi();
        Audio77068.access$3900();
        
        // is player paused
        if (activity.service.getState() == PlaybackState.Paused) {
            Audio77068.access$6400(activity);
        }
        
        // restore playlist
        if (activity.playlist != null && activity.service != null) {
            Playlist p = activity.service.getPlaylist();
            // A non-empty service playlist with different content stays as it is: nothing is
            // replaced and no item is selected.
            if (p != null && p.size() != 0) {
                if (activity.playlist.contentEquals(p) == true) {
                    // Taking the service's instance leaves activity, service and adapter sharing
                    // one Playlist object.
                    activity.playlist = p;
                    activity.service.refreshPlaylist();
                    // selectItem receives whatever index access$4600 returns.
                    activity.service.selectItem(Audio77068.access$4600());
                    Audio77068.access$4600();
                    
                    // pasang playlist ke list adapter
                    PlaylistAdapter playlistAdapter = 
                        (PlaylistAdapter) activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(p);
                    }
                }
            } else {
                // Null and empty service playlists both land here, since p.size() == 0 counts as
                // missing.
                activity.service.setPlaylist(activity.playlist);
                activity.service.refreshPlaylist();
                activity.service.selectItem(Audio77068.access$4600());
            }
            
            Audio77068.access$4600();
            
            // access$7200 runs before access$7300, and only when a playlist existed.
            if (activity.restoreRequested) {
                Audio77068.access$7200(activity);
                Audio77068.access$7300(activity);
            }
        }
        
        Audio77068.access$6700(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The service reference is kept, so service != null checks still pass after a disconnect.
        activity.serviceBound = false;
    }

}
