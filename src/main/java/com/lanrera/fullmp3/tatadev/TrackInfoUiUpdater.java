/*
 * Shows track info for one item with only its title and URL, emptying artist, album, year and
 * shoutcast text. access$5100 runs here before the fields are filled, unlike the callbacks that
 * call it after access$4800.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoUiUpdater implements Runnable {
    TrackInfoUiUpdater(Audio77164 a, AudioItem item) {
        activity = a;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio77164.access$4400(activity);
        Audio77164.access$5100(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio77164.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final com.lanrera.fullmp3.tatadev.Audio77164 activity;
    final AudioItem item;
}
