package com.lanrera.fullmp3.tatadev;

/**
 * Opens the info dialog with only the item's title and art, without any lookup; the other fields
 * are blank.
 */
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
        Audio77174.resetTrackInfoState(audio);
        // Pending info is cleared before filling here, while the callbacks clear it after.
        Audio77174.clearPendingInfo(audio);
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackArt = item.getArt();
        Audio77174.prepareInfoFields(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
