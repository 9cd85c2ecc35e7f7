/*
 * Receives a track-info lookup result and shows dialog 2 with the item's title and description
 * plus any artist, album and year found.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallbackAlt2 implements TrackInfoListener2 {
    final Audio77170 player;
    final AudioItem item;

    TrackInfoCallbackAlt2(Audio77170 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        // The pending task is cleared at once, so a cancel that arrives later does nothing.
        Audio77170.clearPendingTask(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        // A null lookup result gives empty artist, album and year fields, and the dialog still
        // opens.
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
        this.player.trackInfoDescription = this.item.getDescription();
        Audio77170.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        // The stored item is cleared last, just before showDialog, after every field has been
        // written.
        Audio77170.clearTrackInfoItem(this.player);
        this.player.showDialog(2);
    }
}
