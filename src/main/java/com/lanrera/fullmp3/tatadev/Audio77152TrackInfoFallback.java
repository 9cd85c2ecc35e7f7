/*
 * Runnable that opens dialog 2 with only what the AudioItem provides: its title and URL, with
 * artist, album, year and stream text blank. The track-info state is reset before the fields are
 * filled, and the views are updated before showDialog.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77152TrackInfoFallback implements Runnable {
    final Audio77152 player;
    final AudioItem item;

    Audio77152TrackInfoFallback(Audio77152 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        this.player.removeDialog(3);
        Audio77152.clearLoadingState(this.player);
        Audio77152.resetTrackInfoState(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoUrl = this.item.getUrl();
        Audio77152.updateTrackInfoViews(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
