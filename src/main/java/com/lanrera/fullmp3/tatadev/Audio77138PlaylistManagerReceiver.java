/*
 * Applies playlist manager broadcasts to an Audio77138 activity. LOADED and EXPANDED both install
 * the manager's current playlist on the activity with the existing repeat and shuffle modes.
 * applyServicePlaylist then carries the service's current track and playback state over to it
 * before handing it to the service. NOT_LOADED triggers expansion, SAVED is ignored, and an
 * expansion ERROR hides the refresh progress.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77138PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Owning activity, fixed at construction; its audioService may be null.
     */
    final Audio77138 activity;

    /** Hands the reloaded playlist to the audio service, keeping its current track. */
    static void applyServicePlaylist(Audio77138 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            // A service with no playlist skips the track matching below and simply receives the
            // new list.
            Playlist serviceList = activity.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                // When the service already holds an equal list, no index work is needed and only
                // its state is copied. Callers have already assigned playlist to
                // activity.playlist, so this compares the service list with the incoming one.
                if (!serviceList.isEqualTo(activity.playlist)) {
                    boolean sameList = serviceList.matches(playlist);

                    // The service is playing a different list, so it is left untouched and nothing
                    // is handed over.
                    if (!sameList) {
                        return;
                    }

                    // Track index might have changed while playlist was being reloaded
                    int index = serviceList.getCurrentIndex();
                    // The service list's index is kept only if it still points at the item the
                    // service is actually playing. An index of -1 counts as a mismatch.
                    boolean sameTrack = index != -1
                            && AudioItem.isSame(
                                    serviceList.getItem(index),
                                    activity.audioService.getCurrentItem());
                    // The playing item is searched for in the new list, first by item and then by
                    // URI. For example, if the item moved from position 3 to 5, indexOf returns 5;
                    // with no playing item the index becomes -1.
                    if (!sameTrack) {
                        AudioItem audioItem = activity.audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = playlist.indexOf(audioItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // The index is applied only when the new list accepts it, so a -1 from a
                    // failed lookup leaves the list's own current index alone.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                // The service's playback state is copied so the new list reports the same play,
                // pause or stop state.
                playlist.setState(activity.audioService.getState());
            }

            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    public Audio77138PlaylistManagerReceiver(Audio77138 owner) {
        activity = owner;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it tests the service against the
            // old list. It is true only with a service that has no list or a matching one.
            boolean sameList = activity.audioService != null
                && (activity.audioService.getPlaylist() == null
                || activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            // Repeat and play order were captured above and are set on this list, so they survive
            // the reload. A null result leaves the activity unchanged.
            Playlist pendingList = Audio77138_PlaylistManager.getCurrentPlaylist();
            if (pendingList != null) {
                activity.playlist = pendingList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                applyServicePlaylist(activity, activity.playlist);

                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                // Only the LOADED path saves; the EXPANDED path does not.
                activity.savePlaylist();
                if (sameList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();
                // The ticker helper starts only when the service is paused on this activity's
                // playlist and the helper exists.
                if (activity.audioService != null
                        && activity.isCurrentPlaylistPlaying()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.tickerHelper != null) {
                        activity.tickerHelper.start();
                    }
                }
            }
        } else if ("com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist was found, so the activity is asked to expand one.
            activity.expandPlaylist();
        } else if ("com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean sameList = activity.audioService != null
                && (activity.audioService.getPlaylist() == null
                || activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist pendingList = Audio77138_PlaylistManager.getCurrentPlaylist();
            if (pendingList != null) {
                activity.playlist = pendingList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                applyServicePlaylist(activity, activity.playlist);

                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                if (sameList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs even when the manager returned no playlist, so every EXPANDED broadcast clears
            // the refresh indicator.
            activity.hideRefreshProgress();
        } else if ("com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.lanrera.fullmp3.tatadev.Audio77138.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.lanrera.fullmp3.tatadev.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for an unknown name; only
                // ERROR_EXPANDING leads to an action.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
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
