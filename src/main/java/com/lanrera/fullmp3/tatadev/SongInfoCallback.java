/*
 * Fills the activity's track info fields from a TrackInfo result and shows dialog 2, after
 * removing dialog 3 and clearing the old info.
 */
package com.lanrera.fullmp3.tatadev;

final class SongInfoCallback implements TrackInfoListener2 {
    final Audio77147 audio;
    final AudioItem item;

    SongInfoCallback(Audio77147 activity,
            AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        audio.trackTitle = item.getTitle();
        // A null result blanks artist, album and year, leaving only the item title and URI.
        if (trackInfo != null) {
            audio.trackArtist = trackInfo.getArtist();
            audio.trackAlbum = trackInfo.getAlbum();
            audio.trackYear = trackInfo.getYear();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        audio.trackShoutcast = "";
        // The description is the item URI in both branches.
        audio.trackDescription = item.getUri();
        audio.prepareTrackInfo();
        audio.showingTrackInfo = true;
        audio.resetTrackInfoState();
        audio.showDialog(2);
    }
}
