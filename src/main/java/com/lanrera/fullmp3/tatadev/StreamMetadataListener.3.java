/*
 * Fills Audio77091's track-info fields from stream metadata for one item, then shows dialog 2
 * after removing dialog 3. With metadata, the title gains the song title after a blank line and
 * the shoutcast text lists status, listener counts and bitrate; with null or
 * StreamMetadata.empty(), only the item title is used and shoutcast is blank. Artist, album and
 * year are blanked in both cases, and location comes from the item.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataListener implements MetadataListener {
    final Audio77091 audio;
    final AudioItem item;

    StreamMetadataListener(Audio77091 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override // com.lanrera.fullmp3.tatadev.MetadataListener
    public void onStreamMetadata(StreamMetadata streamMetadata) {
        this.audio.removeDialog(3);
        Audio77091.access$4400(this.audio);
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String divider = System.getProperty("line.separator");
            // With item title "Radio" and song "Foo", the title is "Radio", two line separators,
            // then "Foo"; an empty song title leaves just "Radio".
            if (streamMetadata.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = String.valueOf(this.item.getTitle()) + divider + divider + streamMetadata.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            int status = streamMetadata.getStatus();
            // Any nonzero status reads as online and 0 as offline.
            String statusText = status != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline);
            // Five lines joined by line.separator with none at the end: status, current and unique
            // listeners in one string, peak, max, then bitrate.
            this.audio.trackInfoShoutcast = String.valueOf(statusText) + divider + this.audio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())}) + divider + this.audio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamMetadata.getPeakListeners())}) + divider + this.audio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamMetadata.getMaxListeners())}) + divider + this.audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamMetadata.getBitrate())});
        } else {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoLocation = this.item.getLocation();
        Audio77091.access$4800(this.audio);
        // The flag is set before access$5100 and showDialog(2) run.
        this.audio.showingTrackInfo = true;
        Audio77091.access$5100(this.audio);
        this.audio.showDialog(2);
    }
}
