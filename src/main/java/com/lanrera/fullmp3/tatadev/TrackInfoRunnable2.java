/*
 * Shows dialog 2 with only the item's title and description, after removing dialog 3 and clearing
 * and resetting the track-info state. The artist, album, year and shoutcast fields are set empty.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoRunnable2 implements Runnable {
    final Audio77129 audio;
    final AudioItem item;

    TrackInfoRunnable2(Audio77129 owner, AudioItem audioItem) {
        audio = owner;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        audio.resetTrackInfoState();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.prepareTrackInfoDialog();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
