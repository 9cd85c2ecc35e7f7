/*
 * Shows the track-info dialog for one item with only its title and URL. It removes dialog 3,
 * clears the loading state and resets the track-info state before writing fields, blanks artist,
 * album, year and stream status, refreshes the views and finally shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowInfoRunnable4 implements Runnable {

    private final Audio77181 player;
    private final AudioItem item;

    ShowInfoRunnable4(Audio77181 audioActivity, AudioItem item) {
        this.player = audioActivity;
        this.item = item;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        player.dismissLoadingState();

        player.resetTrackInfoState();
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoUrl = item.getUrl();
        player.updateTrackInfoViews();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
