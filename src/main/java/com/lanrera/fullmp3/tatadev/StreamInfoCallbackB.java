/*
 * Same metadata-to-dialog flow as the Audio77085 callback, for Audio77086: dialog 3 goes,
 * track-info fields are filled from the item and StreamMetadata, and dialog 2 opens.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallbackB implements MetadataListener {
    final Audio77086 activity;
    final AudioItem item;

    StreamInfoCallbackB(Audio77086 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        // Reference test: only the StreamMetadata.emptyMetadata() instance itself counts as empty.
        if (metadata == null || metadata == StreamMetadata.emptyMetadata()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            if (metadata.getStreamTitle().length() > 0) {
                // The stream title follows the item title after two line separators; an empty
                // stream title leaves the item title alone.
                this.activity.trackInfoTitle = this.item.getTitle() + newline + newline + metadata.getStreamTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // A non-zero status reads as online; then listener counts, peak, max and bitrate, one
            // per line.
            this.activity.trackInfoShoutcast = (metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + newline + this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + newline + this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + newline + this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + newline + this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        // Description holds the item's URI.
        this.activity.trackInfoDescription = this.item.getUri();
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        // resetTrackInfoState runs after showingTrackInfo is set and before the dialog shows.
        this.activity.resetTrackInfoState();
        this.activity.showDialog(2);
    }
}
