/*
 * Receives tag metadata for one item and fills Audio77168's track-info fields from it, plus the
 * item's title and comment. It then applies the strings, prepares the dialog and shows dialog 2
 * after removing dialog 3. A null TrackInfo blanks artist, album and year.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallbackImpl implements TrackInfoListener2 {

    final Audio77168 audio;
    final AudioItem item;

    TrackInfoCallbackImpl(Audio77168 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    // callback for MP3 meta
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);

        Audio77168.clearTrackInfo(audio);
        // The title always comes from the item, not from the tags.
        audio.trackInfoTitle = item.getTitle();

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
        audio.trackInfoComment = item.getComment();
        Audio77168.applyTrackInfoStrings(audio);

        audio.showingTrackInfo = true;
        Audio77168.prepareTrackInfoDialog(audio);
        audio.showDialog(2);
    }
}
