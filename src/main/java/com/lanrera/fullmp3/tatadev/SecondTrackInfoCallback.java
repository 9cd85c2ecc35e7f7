/*
 * Turns a track info result for one item into the track info dialog. It removes the loading dialog
 * and clears older info. It fills the title, artist, album and year, leaves the status text blank
 * and sets the description to the item URI. It then shows the track info dialog.
 */
package com.lanrera.fullmp3.tatadev;

final class SecondTrackInfoCallback implements TrackInfoListener2 {
    final Audio77103 player;
    final AudioItem item;

    SecondTrackInfoCallback(Audio77103 audio, AudioItem audioItem) {
        this.player = audio;
        this.item = audioItem;
    }

    public final void onTrackInfo(TrackInfo trackInfo) {
        Audio77103 audio = this.player;
        audio.removeDialog(Audio77103.DIALOG_GETTING_TRACK_INFO_ID);
        this.player.clearTrackInfo();
        this.player.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with blank artist, album and year.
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
        this.player.prepareTrackInfoDialog();
        // The flag is set before showDialog; the dialog's cancel and click listeners clear it
        // again.
        this.player.showingTrackInfo = true;
        this.player.resetDialogState();
        this.player.showDialog(Audio77103.DIALOG_TRACK_INFO_ID);
    }
}
