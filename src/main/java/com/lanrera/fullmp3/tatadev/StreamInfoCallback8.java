/*
 * Fills the Audio77181 activity's track-info fields from a TrackInfo result and then shows dialog
 * 2. Dialog 3 and the loading state go first. The item always supplies the title and URL, and the
 * stream status text is always emptied.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback8 implements TrackInfoListener2 {

    private final Audio77181 player;
    private final AudioItem item;

    StreamInfoCallback8(Audio77181 audioActivity, AudioItem item) {
        player = audioActivity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackData) {
        player.removeDialog(3);
        player.dismissLoadingState();

        player.trackInfoTitle = item.getTitle();
        // With no TrackInfo, artist, album and year are set to empty strings rather than read from
        // the result.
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
