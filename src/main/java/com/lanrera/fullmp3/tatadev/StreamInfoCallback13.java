/*
 * Turns stream metadata for one item into Audio77085 track-info fields and shows dialog 2 after
 * removing dialog 3. With no usable metadata the title is the item's alone.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback13 implements MetadataListener {
    final Audio77085 activity;
    final AudioItem item;

    StreamInfoCallback13(Audio77085 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(IcyMetadata metadata) {
        this.activity.removeDialog(3);
        Audio77085.access$4400(this.activity);
        // The empty test compares references, so only the exact IcyMetadata.empty() object counts;
        // another all-blank instance takes the else branch.
        if (metadata == null || metadata == IcyMetadata.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            if (metadata.getStreamTitle().length() > 0) {
                // Example: item title A and stream title B give A, a blank line, then B, using the
                // platform line separator.
                this.activity.trackInfoTitle = this.item.getTitle() + newline + newline + metadata.getStreamTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // Five lines: online if status is non-zero, else offline; current and unique
            // listeners; peak; max; bitrate.
            this.activity.trackInfoShoutcast = (metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + newline + this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + newline + this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + newline + this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + newline + this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        // The path comes from getPath, not from the URI.
        this.activity.trackInfoPath = this.item.getPath();
        Audio77085.access$4800(this.activity);
        this.activity.showingTrackInfo = true;
        Audio77085.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
