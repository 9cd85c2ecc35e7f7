/*
 * Shows the track info dialog for an item using only its title and URI, with every other field
 * blank, after removing the loading dialog.
 */
package com.lanrera.fullmp3.tatadev;

final class SecondTrackInfoRunnable implements Runnable {
    final Audio77103 player;
    final AudioItem item;

    SecondTrackInfoRunnable(Audio77103 audio, AudioItem audioItem) {
        this.player = audio;
        this.item = audioItem;
    }

    public final void run() {
        Audio77103 audio = this.player;
        audio.removeDialog(Audio77103.DIALOG_GETTING_TRACK_INFO_ID);
        this.player.clearTrackInfo();
        // Here dialog state is reset before the fields are filled. The callbacks that carry
        // fetched data reset it just before showing instead.
        this.player.resetDialogState();
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getUri();
        this.player.prepareTrackInfoDialog();
        this.player.showingTrackInfo = true;
        this.player.showDialog(Audio77103.DIALOG_TRACK_INFO_ID);
    }
}
