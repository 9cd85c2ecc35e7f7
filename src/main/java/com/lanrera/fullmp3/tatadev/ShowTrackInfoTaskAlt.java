/*
 * Opens the info dialog with just the item's title and description, after closing the progress
 * dialog and dropping any pending lookup state.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoTaskAlt implements Runnable {
    final Audio77170 player;
    final AudioItem item;

    ShowTrackInfoTaskAlt(Audio77170 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // The pending task and stored item are cleared before new values are written, so a late
        // callback finds nothing pending.
        Audio77170.clearPendingTask(this.player);
        Audio77170.clearTrackInfoItem(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        // Only title and description come from the item; the other four fields are set to "".
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        // The scroll offset is reset so the new dialog opens at the top.
        Audio77170.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
