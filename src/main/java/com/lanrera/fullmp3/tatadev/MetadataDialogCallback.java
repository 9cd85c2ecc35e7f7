/*
 * Turns stream metadata for one item into the activity's track-info fields and shows dialog 2. It
 * first removes dialog 3 and clears old info. It then builds the title and a listener-status block
 * when real metadata arrived, or uses only the item title otherwise. Finally it sets the URI, runs
 * prepareTrackInfo, marks showingTrackInfo, updates the view and shows the dialog.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataDialogCallback implements MetadataListener {
    final AudioItem item;
    final Audio77071 activity;

    MetadataDialogCallback(Audio77071 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onStreamMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.clearTrackInfo();

        // StreamMetadata.emptyMetadata() is compared by identity, so only that exact instance counts as no
        // metadata.
        if ((metadata != null) && (metadata != StreamMetadata.emptyMetadata())) {
            String separator = System.getProperty("line.separator");

            // A non-empty stream title goes after a blank line: item title "A" with stream title
            // "B" gives A, two separators, then B.
            if (metadata.getStreamTitle().length() > 0) {
                activity.trackInfoTitle = (item.getTitle() + separator + separator + metadata.getStreamTitle());
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // Five lines joined by the line separator: online for any non-zero status or offline
            // for 0, then listeners, peak, max and bitrate.
            activity.trackInfoShoutcast = ((metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + separator + activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + separator + activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + separator + activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + separator + activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())}));
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getUri();
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.updateTrackInfoView();
        activity.showDialog(2);
    }
}
