/*
 * Runnable that opens dialog 2 with only what the AudioItem provides: its title, and its URI as
 * the description, with artist, album, year and stream text blank. The track-info state is reset
 * before the fields are filled.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77151TrackInfoFallback implements Runnable {
    final Audio77151 player;
    final AudioItem item;

    Audio77151TrackInfoFallback(Audio77151 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.resetTrackInfoState();
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getUri();
        this.player.prepareTrackInfo();
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
