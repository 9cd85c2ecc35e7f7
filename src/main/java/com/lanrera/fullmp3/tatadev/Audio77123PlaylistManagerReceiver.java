/*
 * Applies playlist manager results to the Audio77123 screen. On a load or an expansion it adopts
 * the manager's current playlist with the screen's repeat and order settings. updatePlaylist then
 * aligns that playlist with the service's current track and state and hands it over. The list,
 * indicators and seek bar are refreshed, a failed load starts an expansion, and a finished or
 * failed expansion hides the expansion progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77123PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio77123 activity;

    public Audio77123PlaylistManagerReceiver(Audio77123 parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean pausePlayer = true;
        RepeatMode repeat;
        PlayOrder playOrder;
        Playlist playlist;
        String action = intent.getAction();
        if ("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // By precedence this reads: no service, or a service holding a playlist that does not
            // match the screen's old one. For example, a service with no playlist keeps
            // pausePlayer true, and a true value implies audioService is non-null.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                pausePlayer = false;
            }
            // Read before the swap so the new playlist keeps the screen's current repeat and
            // order.
            repeat = activity.getRepeatMode();
            playOrder = activity.getPlaylistMode();
            playlist = Audio77123_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(playOrder);
                updatePlaylist(pausePlayer);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                activity.savePlaylist();
                if (pausePlayer) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // A paused service playing this playlist restarts the progress helper after the
                // load.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressHelper != null) {
                            activity.progressHelper.start();
                        }
                    }
                }
            }
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                pausePlayer = false;
            }
            repeat = activity.getRepeatMode();
            playOrder = activity.getPlaylistMode();
            playlist = Audio77123_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(playOrder);
                updatePlaylist(pausePlayer);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (pausePlayer) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Hidden even when the manager has no playlist, so every expansion broadcast clears
            // the progress.
            activity.hideExpandingProgress();
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded is expanded instead.
            activity.expandPlaylist();
        }
        else if ("com.lanrera.fullmp3.tatadev.Audio77123.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on an unknown status name; only ERROR_EXPANDING is acted on.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideExpandingProgress();
                    break;
                }
            }
        }
    }

    /**
     * Brings the newly adopted playlist in line with what the service is playing, then gives it to
     * the service and refreshes. An equal service playlist only has its state copied, and a
     * differing but matching one has its current track located. A non-matching one makes the
     * method return, so the service keeps its own playlist. With no service playlist, the new one
     * is handed over unchanged.
     */
    private void updatePlaylist(boolean pausePlayer) {
        if (activity.audioService != null && activity.playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isEqualTo(activity.playlist)) {
                    if (!servicePlaylist.matches(activity.playlist)) {
                        return;
                    }
                    // Keep the track the service is on selected in the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept when it still names the service's current item;
                    // otherwise the item is searched in the new playlist, first by item, then by
                    // URI. Example: service index 3 points at another item, indexOf gives -1 and
                    // indexOfUri gives 5, so index becomes 5.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            index = activity.playlist.indexOf(item);
                            if (index == -1) {
                                index = activity.playlist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // Only an index that isValidIndex accepts is applied; otherwise the playlist's
                    // current index stays as it was.
                    if (activity.playlist.isValidIndex(index)) {
                        activity.playlist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state onto the new playlist, including when the
                // two playlists were equal.
                activity.playlist.setState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
        }
    }
}
