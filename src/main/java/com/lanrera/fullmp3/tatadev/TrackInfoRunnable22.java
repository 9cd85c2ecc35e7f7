/*
 * Shows dialog 2 holding just the item's title and detail, with the other fields empty. It first
 * removes dialog 3 and runs clearTrackInfo and prepareTrackInfo, then fills the fields and runs
 * populateTrackInfo.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoRunnable22 implements Runnable {
    final Audio77130 audio;
    final AudioItem item;

    TrackInfoRunnable22(Audio77130 audio77130, AudioItem audioItem) {
        audio = audio77130;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio77130.clearTrackInfo(audio);
        Audio77130.prepareTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDetail();
        Audio77130.populateTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
