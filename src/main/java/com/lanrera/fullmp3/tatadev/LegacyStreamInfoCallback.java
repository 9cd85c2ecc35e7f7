/*
 * Fills the Audio77058 activity's track-info fields from a TrackInfo result and shows dialog 2.
 * Dialog 3 and the loading state are cleared first. The title and URL always come from the item,
 * and the stream status text is always emptied.
 */
package com.lanrera.fullmp3.tatadev;

final class LegacyStreamInfoCallback implements TrackInfoListener2 {

    private final Audio77058 player;
    private final AudioItem item;

    LegacyStreamInfoCallback(Audio77058 audioActivity, AudioItem item) {
        player = audioActivity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackData) {
        player.removeDialog(3);
        player.dismissLoadingState();

        player.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings instead of copying from
        // TrackInfo.
        if (trackData == null) {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        } else {
            player.trackInfoArtist = trackData.getArtist();
            player.trackInfoAlbum = trackData.getAlbum();
            player.trackInfoYear = trackData.getYear();
        }

        player.trackInfoShoutcast = "";
        player.trackInfoUrl = item.getUrl();
        player.updateTrackInfoViews();
        player.showingTrackInfo = true;
        player.resetTrackInfoState();
        player.showDialog(2);
    }
}
