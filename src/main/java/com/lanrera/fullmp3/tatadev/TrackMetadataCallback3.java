/*
 * Builds the stream info shown in dialog 2 for an item from a metadata lookup. Usable metadata
 * appends the stream title to the item title and builds a block of text with the online status,
 * listener counts and bitrate from string resources. The progress dialog and pending task are
 * cleared first, and the dialog opens last, once every field is set.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackMetadataCallback3 implements MetadataListener {
    final Audio77170 player;
    final AudioItem item;

    TrackMetadataCallback3(Audio77170 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    /**
     * Opens dialog 2 for a stream. Null metadata, or metadata equal (==) to
     * StreamMetadata.emptyMetadata(), shows only the item title. Artist, album and year are always "".
     */
    @Override
    public final void onStreamMetadata(StreamMetadata streamMetadata) {
        this.player.removeDialog(3);
        Audio77170.clearPendingTask(this.player);
        // The compare uses ==, so only the shared empty object counts as empty; an equal but
        // separate object goes down the detailed path.
        if (streamMetadata == null || streamMetadata == StreamMetadata.emptyMetadata()) {
            this.player.trackInfoTitle = this.item.getTitle();
            this.player.trackInfoShoutcast = "";
        } else {
            // The platform line separator is used for every line break in the text below.
            String lineSeparator = System.getProperty("line.separator");
            // With item title "Radio" and stream title "Song", the title becomes "Radio", two line
            // breaks, then "Song", which leaves a blank line between them. An empty stream title
            // leaves the item title alone.
            if (streamMetadata.getStreamTitle().length() > 0) {
                this.player.trackInfoTitle = new StringBuilder(String.valueOf(this.item.getTitle())).append(lineSeparator).append(lineSeparator).append(streamMetadata.getStreamTitle()).toString();
            } else {
                this.player.trackInfoTitle = this.item.getTitle();
            }
            // Any nonzero status is shown as online, and 0 as offline.
            StringBuilder builder = new StringBuilder(String.valueOf(streamMetadata.getStatus() != 0 ? this.player.getString(R.string.metadata_status_online) : this.player.getString(R.string.metadata_status_offline))).append(lineSeparator);
            Object[] formatArgs = new Object[2];
            // The current-listeners string takes two arguments, current then unique; the other
            // strings take one each.
            formatArgs[0] = Integer.valueOf(streamMetadata.getCurrentListeners());
            formatArgs[1] = Integer.valueOf(streamMetadata.getUniqueListeners());
            builder = builder.append(this.player.getString(R.string.metadata_current_listeners, formatArgs)).append(lineSeparator);
            formatArgs = new Object[1];
            formatArgs[0] = Integer.valueOf(streamMetadata.getPeakListeners());
            builder = builder.append(this.player.getString(R.string.metadata_peak_listeners, formatArgs)).append(lineSeparator);
            formatArgs = new Object[1];
            formatArgs[0] = Integer.valueOf(streamMetadata.getMaxListeners());
            builder = builder.append(this.player.getString(R.string.metadata_max_listeners, formatArgs)).append(lineSeparator);
            formatArgs = new Object[1];
            formatArgs[0] = Integer.valueOf(streamMetadata.getBitrate());
            // The bitrate line ends the text with no line break after it.
            this.player.trackInfoShoutcast = builder.append(this.player.getString(R.string.metadata_bitrate, formatArgs)).toString();
        }
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoDescription = this.item.getDescription();
        // The scroll is reset and the flag set before the stored item is cleared and the dialog
        // shown.
        Audio77170.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        Audio77170.clearTrackInfoItem(this.player);
        this.player.showDialog(2);
    }
}
