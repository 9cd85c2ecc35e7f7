/*
 * Stream-metadata listener that builds the Audio77152 track-info text for one AudioItem and opens
 * dialog 2. Missing metadata leaves only the item title. Otherwise the stream title is appended,
 * and a five-line listener summary goes into trackInfoShoutcast.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77152MetadataCallback implements MetadataListener {
    final Audio77152 player;
    final AudioItem item;

    Audio77152MetadataCallback(Audio77152 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onStreamMetadata(StreamMetadata metadata) {
        this.player.removeDialog(3);
        Audio77152.clearLoadingState(this.player);
        // null and the StreamMetadata.empty() instance are treated alike; the reference comparison
        // matches only that instance.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.player.trackInfoTitle = this.item.getTitle();
            this.player.trackInfoShoutcast = "";
        } else {
            String line = System.getProperty("line.separator");
            if (metadata.getTitle().length() > 0) {
                // With item title "Radio" and stream title "Song", the result is "Radio", two line
                // separators, then "Song".
                this.player.trackInfoTitle = this.item.getTitle() + line + line + metadata.getTitle();
            } else {
                this.player.trackInfoTitle = this.item.getTitle();
            }
            // Any non-zero status reads as online. The lines are status, current and unique
            // listeners, peak, maximum and bitrate, joined by the system line separator.
            this.player.trackInfoShoutcast = (metadata.getStatus() != 0 ? this.player.getString(R.string.metadata_status_online) : this.player.getString(R.string.metadata_status_offline)) + line + this.player.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + line + this.player.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + line + this.player.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + line + this.player.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
        }
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        // Artist, album and year are always blank here; only the title and stream text come from
        // the metadata.
        this.player.trackInfoUrl = this.item.getUrl();
        Audio77152.updateTrackInfoViews(this.player);
        this.player.showingTrackInfo = true;
        Audio77152.resetTrackInfoState(this.player);
        this.player.showDialog(2);
    }
}
