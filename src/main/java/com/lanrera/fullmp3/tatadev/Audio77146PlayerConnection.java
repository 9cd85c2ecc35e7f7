/*
 * Handles the AudioService binding for Audio77146. On connect it stores the service, marks it
 * bound and refreshes the seek bar and playback UI, restoring the paused state when the service is
 * paused. It then reconciles the activity's playlist with the service's. A pending sync is applied
 * only when the activity has a playlist, and finishServiceSetup always runs last. On disconnect
 * only serviceBound is cleared.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio77146PlayerConnection
    implements ServiceConnection
{

    Audio77146PlayerConnection(Audio77146 audio77146)
    {
        super();
        activity = audio77146;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        Playlist playlist;
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio77146.refreshPlaybackUi();
        // The paused check uses the service state before any playlist change below.
        if (activity.audioService.getState() == PlaybackState.Paused)
            Audio77146.restorePausedState(activity);
        if (activity.playlist != null && activity.audioService != null)
        {
            playlist = activity.audioService.getPlaylist();
            // An empty service playlist takes the activity's playlist. A different non-empty one
            // is left as is, and in that case no listener is set.
            if (playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setListener(Audio77146.getPlaybackListener());
            } else
            if (activity.playlist.hasSameContent(playlist))
            {
                // The activity adopts the service's Playlist instance so both share one object,
                // and the adapter is pointed at it too.
                activity.playlist = playlist;
                activity.audioService.refresh();
                activity.audioService.setListener(Audio77146.getPlaybackListener());
                Audio77146.getPlaybackListener();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio77146.getPlaybackListener();
            // The pending sync and pending task are applied only when a sync was flagged.
            if (activity.pendingPlaylistSync)
            {
                Audio77146.applyPendingPlaylistSync(activity);
                Audio77146.applyPendingTask(activity);
            }
        }
        Audio77146.finishServiceSetup(activity);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceBound = false;
    }

    private final Audio77146 activity;
}
