/*
 * Fills Audio77158's track info from a fetched TrackInfo and shows dialog 2 after removing dialog
 * 3. A null result blanks artist, album and year; the title and description always come from the
 * item. resetTrackInfoState runs after showingTrackInfo is set, just before the dialog opens.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback6 implements TrackInfoListener2 {
    final Audio77158 audio;
    final AudioItem item;

    StreamInfoCallback6(Audio77158 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        audio.removeDialog(3);
        audio.clearTrackInfo();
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
        audio.trackInfoDescription = item.getDescription();
        audio.prepareTrackInfoDialog();
        audio.showingTrackInfo = true;
        audio.resetTrackInfoState();
        audio.showDialog(2);
    }
}
