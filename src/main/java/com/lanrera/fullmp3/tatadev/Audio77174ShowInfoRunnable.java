/*
 * Shows the track-info dialog for one item without any loaded details. It removes dialog 3, clears
 * the loader and pending item, and takes title and description from the item. The other fields are
 * blanked, the scroll offset is reset, showingTrackInfo is set and dialog 2 is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77174ShowInfoRunnable implements Runnable {
    private final Audio77174 audio;
    private final AudioItem item;

    Audio77174ShowInfoRunnable(Audio77174 owner, AudioItem audioItem) {
        audio = owner;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoLoader = null;
        audio.pendingTrackInfoItem = null;
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
