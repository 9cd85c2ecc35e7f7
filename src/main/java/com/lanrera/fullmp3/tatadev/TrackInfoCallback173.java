/*
 * Turns track info for an item into the Audio77173 info dialog, replacing dialog 3 with dialog 2.
 * The title and description always come from the item. Artist, album and genre come from the track
 * info, or are empty when it is null. Stream stats are always empty.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback173 implements TrackInfoListener2 {

    final AudioItem item;
    final Audio77173 activity;

    TrackInfoCallback173(Audio77173 audio, AudioItem audioItem) {

        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio77173.access$4400(activity);
        String title = item.getTitle();
        activity.infoTitle = title;
        // A null result still opens the dialog, only with empty artist, album and genre.
        if (trackInfo != null) {
            String artist = trackInfo.getArtist();
            activity.infoArtist = artist;
            String album = trackInfo.getAlbum();
            activity.infoAlbum = album;
            String genre = trackInfo.getGenre();
            activity.infoGenre = genre;
        } else {
            String artist = "";
            activity.infoArtist = artist;
            String album = "";
            activity.infoAlbum = album;
            String genre = "";
            activity.infoGenre = genre;
        }
        String streamStats = "";
        activity.infoStreamStats = streamStats;
        String description = item.getDescription();
        activity.infoDescription = description;
        activity.showTrackInfoDialog();
        activity.infoDialogShown = true;
        // access$5100 runs after the flag is set and before showDialog(2), the same order as in
        // StreamMetadataCallback173.
        Audio77173.access$5100(activity);
        activity.showDialog(2);
    }
}
