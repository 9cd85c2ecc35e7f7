/*
 * Receives a track-info lookup result, copies the title, artist, album, year and URL into the
 * activity, resets the lookup task and opens dialog 2 with them.
 */
package com.lanrera.fullmp3.tatadev;

final class InfoCallback implements TrackInfoListener2 {
    final AudioItem item;

    final PlayerActivity player;

    InfoCallback(PlayerActivity activity, AudioItem audioItem) {
        player = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        PlayerActivity.finishTrackInfoLoading(player);
        player.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so the dialog still opens with the title
        // and URL.
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // The Shoutcast text is always empty on this path.
        player.trackInfoShoutcast = "";
        player.trackInfoUrl = item.getUrl();
        PlayerActivity.applyTrackInfo(player);
        player.showingTrackInfo = true;
        PlayerActivity.resetTrackInfoTask(player);
        player.showDialog(2);
    }
}
