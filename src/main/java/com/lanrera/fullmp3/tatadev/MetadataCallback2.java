/*
 * Builds the track-info text for a stream from its metadata, then shows dialog 2. Dialog 3 is
 * removed and the old fields are cleared first. The title and status text come from the metadata,
 * or from the item alone when there is none. The owner's populate and prepare steps run before the
 * dialog is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallback2 implements MetadataListener {
    final Audio77130 audio;
    final AudioItem item;

    MetadataCallback2(Audio77130 audio77130, AudioItem audioItem) {
        audio = audio77130;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        audio.removeDialog(3);
        Audio77130.clearTrackInfo(audio);
        // Null and the empty instance both mean no metadata, so the title is the item's and the
        // status text is empty.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            audio.trackInfoTitle = this.item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            // A song title is appended after a blank line: item "Radio" with song "Tune" gives
            // "Radio", an empty line, then "Tune".
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = new StringBuilder(String.valueOf(this.item.getTitle())).append(property).append(property).append(metadata.getSongTitle()).toString();
            } else {
                audio.trackInfoTitle = this.item.getTitle();
            }
            // Status 0 reads as offline and any other value as online. The listener counts, peak,
            // maximum and bitrate follow, each on its own line.
            audio.trackInfoShoutcast = new StringBuilder(String.valueOf((metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)))).append(property).append(audio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getTotalListeners())})).append(property).append(audio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(property).append(audio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(property).append(audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDetail = this.item.getDetail();
        Audio77130.populateTrackInfo(audio);
        audio.showingTrackInfo = true;
        Audio77130.prepareTrackInfo(audio);
        audio.showDialog(2);
    }
}
