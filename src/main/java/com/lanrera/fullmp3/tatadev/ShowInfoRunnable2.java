/*
 * Removes dialog 3 and resets the lookup task, then fills the track-info fields with only the
 * item's title and URL, clearing artist, album, year and Shoutcast text. It then sets
 * showingTrackInfo and opens dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowInfoRunnable2 implements Runnable {
    final AudioItem item;
    final PlayerActivity player;

    ShowInfoRunnable2(PlayerActivity activity, AudioItem audioItem) {
        player = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        PlayerActivity.finishTrackInfoLoading(player);
        PlayerActivity.resetTrackInfoTask(player);
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoUrl = item.getUrl();
        PlayerActivity.applyTrackInfo(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
