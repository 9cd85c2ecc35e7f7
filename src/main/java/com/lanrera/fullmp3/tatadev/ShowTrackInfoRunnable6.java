/*
 * Shows the track-info dialog for an item with no tag or server data. It removes dialog 3, clears
 * and prepares the info state, then fills only title and comment before applying the strings and
 * showing dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable6 implements Runnable {

    final Audio77168 audio;
    final AudioItem item;

    ShowTrackInfoRunnable6(Audio77168 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio77168.clearTrackInfo(audio);
        Audio77168.prepareTrackInfoDialog(audio);

        // These fields are set after prepareTrackInfoDialog but before applyTrackInfoStrings, so
        // the applied text holds the item's values.
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoComment = item.getComment();

        Audio77168.applyTrackInfoStrings(audio);

        audio.showingTrackInfo = true;

        audio.showDialog(2);
    }

}
