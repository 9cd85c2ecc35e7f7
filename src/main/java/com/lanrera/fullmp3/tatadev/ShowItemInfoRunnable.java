/*
 * Opens the track-info dialog for one item using only the item itself: it removes dialog 3, clears
 * and resets track-info state, takes the title from getTitle(), blanks artist, album, year and
 * shoutcast, and puts getUri() in the description. The dialog is prepared and showingTrackInfo is
 * set before showDialog(2).
 */
package com.lanrera.fullmp3.tatadev;

final class ShowItemInfoRunnable implements Runnable {
    final Audio77090 audio;
    final AudioItem item;

    ShowItemInfoRunnable(Audio77090 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.audio.removeDialog(3);
        this.audio.clearTrackInfo();
        this.audio.resetTrackInfoState();
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getUri();
        this.audio.prepareTrackInfoDialog();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
