/*
 * Receives stream metadata for an item and turns it into the activity's track-info fields, then
 * shows dialog 2. Missing metadata leaves only the item's title and an empty shoutcast text.
 * Otherwise the song title is appended to the item title, and a multi-line status block is built
 * from localized strings.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataCallback10 implements MetadataListener {
    final AudioItem item;
    final Audio77095 activity;

    StreamMetadataCallback10(final Audio77095 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(final StreamMetadata streamMetadata) {
        this.activity.removeDialog(3);
        Audio77095.access$4400(this.activity);
        // StreamMetadata.empty() is compared by reference, so only that exact instance, or null,
        // counts as no metadata.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            // The platform line separator joins every line. Title "Radio" with song "Song" becomes
            // "Radio", two separators, then "Song".
            final String property = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                this.activity.trackInfoTitle = this.item.getTitle() + property + property + streamMetadata.getSongTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            final StringBuilder sb = new StringBuilder();
            String status;
            // Any nonzero status selects the online string, and 0 selects offline.
            if (streamMetadata.getStatus() != 0) {
                status = this.activity.getString(R.string.metadata_status_online);
            } else {
                status = this.activity.getString(R.string.metadata_status_offline);
            }
            // Five lines in order: status, current and unique listeners, peak, max and bitrate,
            // with no trailing separator.
            this.activity.trackInfoShoutcast = sb.append(status).append(property).append(this.activity.getString(R.string.metadata_current_listeners, new Object[] { streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners() })).append(property).append(this.activity.getString(R.string.metadata_peak_listeners, new Object[] { streamMetadata.getPeakListeners() })).append(property).append(this.activity.getString(R.string.metadata_max_listeners, new Object[] { streamMetadata.getMaxListeners() })).append(property).append(this.activity.getString(R.string.metadata_bitrate, new Object[] { streamMetadata.getBitrate() })).toString();
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoLocation = this.item.getLocation();
        Audio77095.access$4800(this.activity);
        this.activity.showingTrackInfo = true;
        Audio77095.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
