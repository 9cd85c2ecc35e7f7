/*
 * Turns the stream metadata for one AudioItem into the track info fields of Audio77092 and then
 * shows dialog id 2. When the stream title is non-empty, the title field holds the item title, a
 * blank line and then the stream title. In that case the shoutcast text lists status, listeners,
 * peak, maximum and bitrate, one per line. Null or empty metadata gives just the item title and an
 * empty shoutcast text. In every case, artist, album and year are blanked and the description
 * takes the item URI.
 */
package com.lanrera.fullmp3.tatadev;

final class OnlineMetadataCallback implements MetadataListener {
    final Audio77092 activity;
    final AudioItem item;

    OnlineMetadataCallback(Audio77092 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        // Removes dialog id 3 and clears the earlier track info before any field is assigned
        // below.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // Emptiness is tested by reference. Only the exact object returned by emptyMetadata()
        // takes the short branch, while any other object, even an empty-looking one, is formatted
        // in full.
        if(metadata != null && metadata != StreamMetadata.emptyMetadata()) {
            final String lineSeparator = System.getProperty("line.separator");
            // For example, item title "A" and stream title "B" give "A", two line separators, then
            // "B". An empty stream title gives just "A".
            if(metadata.getStreamTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder())
                    .append(item.getTitle()).append(lineSeparator)
                    .append(lineSeparator).append(metadata.getStreamTitle())
                    .toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // A non-zero getStatus selects the online string and zero selects offline. The four
            // formatted lines that follow come from the metadata's integer counters.
            activity.trackInfoShoutcast = (new StringBuilder())
                .append((metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline))).append(lineSeparator)
                .append(activity.getString(R.string.metadata_current_listeners, new Object[] {Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(lineSeparator)
                .append(activity.getString(R.string.metadata_peak_listeners, new Object[] {Integer.valueOf(metadata.getPeakListeners())})).append(lineSeparator)
                .append(activity.getString(R.string.metadata_max_listeners, new Object[] {Integer.valueOf(metadata.getMaxListeners())})).append(lineSeparator)
                .append(activity.getString(R.string.metadata_bitrate, new Object[] {Integer.valueOf(metadata.getBitrate())})).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getUri();
        // The dialog is refreshed and the flag is set before showDialog(2), so the dialog is built
        // with the values assigned above.
        activity.refreshTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.resetTrackInfoDialog();
        activity.showDialog(2);
    }
}
