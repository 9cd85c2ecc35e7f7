/*
 * Fills the track-info fields from a looked-up TrackInfo for one item and shows dialog 2 after
 * removing dialog 3. The title and location come from the item; artist, album and year come from
 * trackInfo, or are blanked when it is null, and shoutcast is always blank.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoListenerImpl implements TrackInfoListener2 {
    final Audio77091 audio;
    final AudioItem item;

    TrackInfoListenerImpl(Audio77091 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override // com.lanrera.fullmp3.tatadev.TrackInfoListener2
    public void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio77091.access$4400(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year instead of leaving earlier values.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoLocation = this.item.getLocation();
        Audio77091.access$4800(this.audio);
        // The flag is set before access$5100 and showDialog(2) run.
        this.audio.showingTrackInfo = true;
        Audio77091.access$5100(this.audio);
        this.audio.showDialog(2);
    }
}
