/*
 * Fills Audio77159's track info from a fetched TrackInfo, or blanks artist, album and year when it
 * is null. The title and details come from the item. Dialog 3 is then replaced by dialog 2 once
 * showingTrackInfo is set.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallbackTwo implements TrackInfoListener2 {
    final Audio77159 audio;
    final AudioItem item;

    StreamInfoCallbackTwo(Audio77159 paramAudio77159, AudioItem paramAudioItem) {
        this.audio = paramAudio77159;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        audio.removeDialog(3);
        Audio77159.access$4400(audio);
        audio.trackInfoTitle = item.getTitle();
        if (ti != null) {
            audio.trackInfoArtist = ti.getArtist();
            audio.trackInfoAlbum = ti.getAlbum();
            audio.trackInfoYear = ti.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoExtra = item.getDetails();
        Audio77159.access$4800(audio);
        audio.showingTrackInfo = true;
        // access$5100 runs after the fields and the flag are set, and before showDialog.
        Audio77159.access$5100(audio);
        audio.showDialog(2);
    }
}
