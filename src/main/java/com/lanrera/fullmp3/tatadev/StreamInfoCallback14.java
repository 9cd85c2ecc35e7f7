/*
 * Turns stream metadata for one AudioItem into Audio77100 track-info fields and opens dialog 2.
 * Usable metadata appends the stream title to the title and builds a multi-line listener summary.
 * Otherwise only the item's title is used and the summary is empty. Artist, album and year are
 * always empty, and the description is always the item's URI.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback14 implements MetadataListener {

    final Audio77100 player;

    final AudioItem item;

    StreamInfoCallback14(Audio77100 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        this.player.removeDialog(3);
        Audio77100.clearTrackInfo(this.player);
        // Metadata counts only if it is non-null and not the very emptyMetadata() instance; the
        // check compares references.
        if (metadata != null && metadata != StreamMetadata.emptyMetadata()) {
            String nl = System.getProperty("line.separator");
            if (metadata.getStreamTitle().length() > 0) {
                // Example: item title "A" with stream title "B" gives "A", a blank line, then "B",
                // because two separators sit between them.
                this.player.trackInfoTitle = this.item.getTitle() + nl + nl + metadata.getStreamTitle();
            } else {
                this.player.trackInfoTitle = this.item.getTitle();
            }
            // Five lines joined by the platform separator: online or offline (any nonzero status
            // is online), current and unique listeners, peak, max, then bitrate.
            this.player.trackInfoShoutcast = (metadata.getStatus() != 0 ? this.player.getString(R.string.metadata_status_online) : this.player.getString(R.string.metadata_status_offline)) + nl + this.player.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + nl + this.player.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + nl + this.player.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + nl + this.player.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
        } else {
            this.player.trackInfoTitle = this.item.getTitle();
            this.player.trackInfoShoutcast = "";
        }
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoDescription = this.item.getUri();
        Audio77100.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        // The task and info item are cleared only after the fields are set, just before dialog 2
        // opens.
        Audio77100.clearCurrentTask(this.player);
        Audio77100.clearTrackInfoItem(this.player);
        this.player.showDialog(2);
    }
}
