/*
 * Connects the activity to the playback service. It stores the service, refreshes the seek bar and
 * pause state, reconciles the activity's playlist with the service's, and ends by refreshing the
 * player views. Disconnect only clears serviceBound.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection12
    implements ServiceConnection
{
    final Audio77189 activity;

    PlaybackServiceConnection12(Audio77189 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        this.activity.audioService = ((AudioService)((ServiceBinder)binder).getService());
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio77189.isLoggingEnabled();
        // pausePlayer() is called so the activity matches a service that is already paused.
        if (this.activity.audioService.getPlaybackState() == PlaybackState.Paused)
            this.activity.pausePlayer();
        if ((this.activity.playlist != null) && (this.activity.audioService != null))
        {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
            {
                // A non-empty service playlist is adopted only when it has the same items.
                // Otherwise both keep their own playlists and nothing is pushed to the service.
                if (this.activity.playlist.hasSameItems(servicePlaylist))
                {
                    // The activity and the adapter then reference the same playlist object the
                    // service holds.
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.refreshPlaylist();
                    this.activity.audioService.setDebugEnabled(Audio77189.isDebugEnabled());
                    Audio77189.isDebugEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            }
            else
            {
                // A null or empty service playlist is given the activity's playlist, which is then
                // refreshed, and the service is told the debug setting.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setDebugEnabled(Audio77189.isDebugEnabled());
            }
            Audio77189.isDebugEnabled();
            if (this.activity.needsPlaylistSync)
            {
                this.activity.restoreSelection();
                this.activity.refreshControls();
            }
        }
        this.activity.refreshPlayerViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The audioService reference is left in place; only the flag records that the binding is
        // gone.
        this.activity.serviceBound = false;
    }
}
