/*
 * Shows the track-info dialog for an item using only its own title and description, with no
 * lookup. It closes the progress dialog first and clears old lookup state, so dialog 2 opens with
 * fresh fields.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoTask3 implements Runnable {
    final Audio77169 player;
    final AudioItem item;

    ShowTrackInfoTask3(Audio77169 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Removing dialog 3 first keeps the progress dialog from staying under the info dialog.
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.resetTrackInfoState();
        this.player.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and stream details are blanked so values from an earlier track do
        // not show.
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.prepareTrackInfoDialog();
        // The flag is set before showDialog so the player knows the dialog is open.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
