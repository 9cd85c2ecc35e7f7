/*
 * Receives track info for one item of Audio77178: removes dialog 3, resets the info fields, fills
 * the title, URL and the artist, album and genre lines, using blanks when info is null, then
 * prepares and refreshes the info state and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class InfoLoadListener implements com.lanrera.fullmp3.tatadev.TrackInfoListener2 {

    final Audio77178 activity;

    final com.lanrera.fullmp3.tatadev.AudioItem item;

    InfoLoadListener(Audio77178 activity, com.lanrera.fullmp3.tatadev.AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(com.lanrera.fullmp3.tatadev.TrackInfo info) {
            activity.removeDialog(3);
            Audio77178.resetInfoFields(activity);
            activity.itemName = item.getTitle();

            if (info != null) {
                activity.infoLine1 = info.getArtist();
                activity.infoLine2 = info.getAlbum();
                activity.infoLine3 = info.getGenre();
            } else {
                activity.infoLine1 = "";
                activity.infoLine2 = "";
                activity.infoLine3 = "";
            }

            // Track info carries no stream metadata, so this text is blanked in both cases.
            activity.metadataText = "";
            activity.itemUrl = item.getUrl();

            Audio77178.prepareInfoDialog(activity);
            activity.dialogShowing = true;
            Audio77178.refreshInfoDialog(activity);
            activity.showDialog(2);
    }
}
