/*
 * Opens the track-info dialog for one item from the item alone: it removes dialog 3, runs
 * access$4400 and access$5100, takes the title and location from the item and blanks artist,
 * album, year and shoutcast. access$4800 runs and showingTrackInfo is set before showDialog(2).
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable implements Runnable {
    final Audio77091 audio;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio77091 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.audio.removeDialog(3);
        Audio77091.access$4400(this.audio);
        Audio77091.access$5100(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoLocation = this.item.getLocation();
        Audio77091.access$4800(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
