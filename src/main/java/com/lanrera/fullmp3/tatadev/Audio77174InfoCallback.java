/*
 * Receives loaded track info for one item and displays it. It removes dialog 3 and drops the
 * loader, then takes title and description from the item. Artist, album and year come from the
 * info, or are empty strings when info is null. It then clears the Shoutcast text and pending
 * item, resets the scroll, sets showingTrackInfo and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77174InfoCallback implements TrackInfoListener2 {
    private final Audio77174 audio;
    private final AudioItem item;

    Audio77174InfoCallback(Audio77174 owner, AudioItem audioItem) {
        audio = owner;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        audio.trackInfoLoader = null;
        audio.trackTitle = item.getTitle();
        if (info != null) {
            audio.trackArtist = info.getArtist();
            audio.trackAlbum = info.getAlbum();
            audio.trackYear = info.getYear();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackInfoItem = null;
        audio.showDialog(2);
    }
}
