package com.lanrera.fullmp3.tatadev;

/**
 * Shows the info dialog with only the item's title and URL; every tag field is empty.
 */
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
        Audio77099.clearTrackInfo(this.player);
        // The view is refreshed before the new fields are written, unlike the loaded-tags path.
        Audio77099.refreshTrackInfoView(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoUrl = this.item.getUrl();
        Audio77099.prepareTrackInfoDialog(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
