/*
 * Shows dialog 2 for an item without looked-up details. It removes dialog 3 and clears the old
 * info, task and info item. The title comes from the item and the description from its URI.
 * Artist, album, year and shoutcast text are left empty, then scroll is reset and showingTrackInfo
 * set.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoFallbackRunnable implements Runnable {

    final Audio77100 player;

    final AudioItem item;

    ShowTrackInfoFallbackRunnable(Audio77100 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio77100.clearTrackInfo(this.player);
        Audio77100.clearCurrentTask(this.player);
        Audio77100.clearTrackInfoItem(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getUri();
        Audio77100.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
