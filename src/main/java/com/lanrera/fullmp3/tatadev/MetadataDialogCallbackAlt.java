/*
 * Turns stream metadata for one item into Audio77072's track-info fields and shows dialog 2, after
 * removing dialog 3 and clearing old info. Artist, album and year are always emptied, and the
 * item's URL is stored in trackInfoUrl.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataDialogCallbackAlt implements MetadataListener {
    final AudioItem item;
    final Audio77072 activity;

    MetadataDialogCallbackAlt(Audio77072 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onStreamMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.clearTrackInfo();

        // The check is by identity, so only the exact StreamMetadata.empty() instance counts as no
        // metadata. A null value also falls to the title-only branch.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String separator = System.getProperty("line.separator");
            // An empty metadata title keeps only the item title. Otherwise the metadata title
            // follows two separators.
            if (metadata.getTitle().length() > 0) {
                activity.trackInfoTitle = (item.getTitle() + separator + separator + metadata.getTitle());
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // Status is online for any non-zero value and offline for 0. The listener counts and
            // the bitrate follow, one per line.
            activity.trackInfoShoutcast = ((metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + separator + activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + separator + activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + separator + activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + separator + activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())}));
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoUrl = item.getUrl();
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.updateTrackInfoView();
        activity.showDialog(2);
    }
}
