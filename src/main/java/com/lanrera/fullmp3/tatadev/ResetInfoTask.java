/*
 * Shows the info dialog using only what the item supplies. It removes dialog 3, clears and resets
 * the track info, sets the title and URI, blanks the other fields and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class ResetInfoTask implements Runnable {
    final Audio77147 audio;
    final AudioItem item;

    ResetInfoTask(Audio77147 activity,
            AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        audio.resetTrackInfoState();
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.getUri();
        audio.prepareTrackInfo();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
