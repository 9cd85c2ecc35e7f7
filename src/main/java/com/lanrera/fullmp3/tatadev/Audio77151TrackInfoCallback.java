/*
 * Track-info listener that fills the Audio77151 track-info fields for one AudioItem from a lookup
 * result and opens dialog 2. It removes dialog 3 and clears old info first, then sets the fields.
 * It calls prepareTrackInfo only after that, so the dialog is built from the new values.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77151TrackInfoCallback implements TrackInfoListener2 {
    final Audio77151 player;
    final AudioItem item;

    Audio77151TrackInfoCallback(Audio77151 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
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
        this.player.prepareTrackInfo();
        this.player.showingTrackInfo = true;
        this.player.resetTrackInfoState();
        this.player.showDialog(2);
    }
}
