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
        Audio77147.clearPendingFetch(audio);
        audio.nameText = item.getTitle();
        // Null track info leaves artist, album and extra empty; the title always comes from the
        // item.
        if (trackInfo != null) {
            audio.artistText = trackInfo.getArtist();
            audio.albumText = trackInfo.getAlbum();
            audio.extraText = trackInfo.getExtra();
        } else {
            audio.artistText = "";
            audio.albumText = "";
            audio.extraText = "";
        }
        // Details always stay empty for track info; only metadata fills them.
        audio.detailsText = "";
        String s = item.getUrl();
        audio.urlText = s;
        Audio77147.refreshDialogFields(audio);
        audio.infoReady = true;
        Audio77147.resetDialogState(audio);
        audio.showDialog(2);
    }
}
