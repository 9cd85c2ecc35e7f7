package com.lanrera.fullmp3.tatadev;

final class ResetTrackInfoTask2 implements Runnable {
    final Audio77158 audio;
    final     AudioItem item;

    ResetTrackInfoTask2(Audio77158 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and details, blanking every other field. Unlike
     * the callback path, resetTrackInfoState runs before the fields are set.
     */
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
