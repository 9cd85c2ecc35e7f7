/*
 * Fills Audio77099 track-info fields from a lookup result for one item and opens dialog 2. A null
 * result leaves artist, album and year empty.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback30 implements TrackInfoListener2 {

    final Audio77099 player;

    final AudioItem item;

    TrackInfoCallback30(Audio77099 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.player.trackInfoArtist = trackInfo.getArtist();
            this.player.trackInfoAlbum = trackInfo.getAlbum();
            this.player.trackInfoYear = trackInfo.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getUri();
        // Unlike ShowTrackInfoRunnable15, refreshTrackInfoView runs here after the fields are
        // filled and showingTrackInfo is set, right before the dialog.
        this.player.prepareTrackInfoDialog();
        this.player.showingTrackInfo = true;
        this.player.refreshTrackInfoView();
        this.player.showDialog(2);
    }
}
