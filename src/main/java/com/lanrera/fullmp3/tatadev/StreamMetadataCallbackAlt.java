/*
 * Turns stream metadata for an Audio77116 item into info dialog 2 after closing dialog 3 and the
 * progress indicator. A null or empty result shows the item's own title with every extra field
 * blank. Otherwise the stream title is appended after a blank line and a status block of listener
 * counts and bitrate is built. Artist, album and genre are blank either way.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataCallbackAlt implements MetadataListener {
    final Audio77116 activity;
    final AudioItem item;

    StreamMetadataCallbackAlt(Audio77116 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata streamMetadata) {
        this.activity.removeDialog(3);
        Audio77116.dismissProgress(activity);
        // Reference comparison with StreamMetadata.empty(); null is treated the same.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.activity.title = this.item.getTitle();
            this.activity.metadataText = "";
            this.activity.artist = "";
            this.activity.album = "";
            this.activity.genre = "";
            this.activity.subtitle = this.item.getSubtitle();
            Audio77116.prepareInfoDialog(activity);
            this.activity.infoDialogShown = true;
            Audio77116.updateButtons(activity);
            this.activity.showDialog(2);

            return;
        }

        String lineSeparator;
        lineSeparator = System.getProperty("line.separator");
        // Example: "Radio" plus stream title "Song" yields "Radio", an empty line, "Song". A
        // zero-length stream title leaves the item title alone.
        if (streamMetadata.getStreamTitle().length() > 0) {
            this.activity.title = this.item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getStreamTitle();
        } else {
            this.activity.title = this.item.getTitle();
        }

        // Online when the status code is non-zero, offline at 0, followed by lines for
        // current/unique listeners, peak, max listeners and bitrate.
        this.activity.metadataText = ((streamMetadata.getStatusCode() != 0) ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + lineSeparator + this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())}) + lineSeparator + this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamMetadata.getPeakListeners())}) + lineSeparator + this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamMetadata.getMaxListeners())}) + lineSeparator + this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamMetadata.getBitrate())});

        this.activity.artist = "";
        this.activity.album = "";
        this.activity.genre = "";
        this.activity.subtitle = this.item.getSubtitle();
        Audio77116.prepareInfoDialog(activity);
        this.activity.infoDialogShown = true;
        Audio77116.updateButtons(activity);
        this.activity.showDialog(2);
    }
}
