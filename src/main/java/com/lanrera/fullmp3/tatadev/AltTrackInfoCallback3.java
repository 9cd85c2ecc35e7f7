/*
 * Turns a track-info lookup result for one AudioItem into the Audio77100 track-info fields, then
 * shows dialog 2. Dialog 3 is removed and the old info is cleared first. Title and description
 * always come from the item (its title and URI). A null result leaves artist, album and year
 * empty.
 */
package com.lanrera.fullmp3.tatadev;

final class AltTrackInfoCallback3 implements TrackInfoListener2 {

    final Audio77100 player;

    final AudioItem item;

    AltTrackInfoCallback3(Audio77100 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        Audio77100.clearTrackInfo(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.player.trackInfoArtist = info.getArtist();
            this.player.trackInfoAlbum = info.getAlbum();
            this.player.trackInfoYear = info.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getUri();
        Audio77100.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        // The current task and info item are cleared only after every field is filled, right
        // before dialog 2 opens.
        Audio77100.clearCurrentTask(this.player);
        Audio77100.clearTrackInfoItem(this.player);
        this.player.showDialog(2);
    }
}
