/*
 * Shows dialog 2 for an Audio77099 item without looked-up details. Dialog 3 goes and old info is
 * cleared and refreshed first. Only title and URI come from the item, and other fields stay empty.
 * prepareTrackInfoDialog runs after filling, before the dialog shows.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable15 implements Runnable {

    final Audio77099 player;

    final AudioItem item;

    ShowTrackInfoRunnable15(Audio77099 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.refreshTrackInfoView();
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getUri();
        this.player.prepareTrackInfoDialog();
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
