/*
 * Receives looked-up track details, fills the owner's track-info fields and shows dialog 2 after
 * removing dialog 3 and clearing the old values. The title and detail come from the item. Artist,
 * album and year come from the result, or are empty when it is null. The shoutcast text is always
 * empty here. The populate and prepare steps run before the dialog is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback5 implements TrackInfoListener2 {
    final Audio77130 audio;
    final AudioItem item;

    TrackInfoCallback5(Audio77130 audio77130, AudioItem audioItem) {
        audio = audio77130;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio77130.clearTrackInfo(audio);
        audio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = this.item.getDetail();
        Audio77130.populateTrackInfo(audio);
        audio.showingTrackInfo = true;
        Audio77130.prepareTrackInfo(audio);
        audio.showDialog(2);
    }
}
