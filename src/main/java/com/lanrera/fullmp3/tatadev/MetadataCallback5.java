/*
 * Fills Audio77159's track info fields from stream metadata, then shows dialog 2 after removing
 * dialog 3. The Shoutcast text lists status, listener counts and bitrate one per line, using
 * string resources. Null or empty metadata leaves just the item title and an empty Shoutcast text.
 * Artist, album and year are always blanked, and the extra text comes from the item's details.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallback5 implements MetadataListener {
    final Audio77159 audio;
    final AudioItem item;

    MetadataCallback5(Audio77159 paramAudio77159, AudioItem paramAudioItem) {
        this.audio = paramAudio77159;
        this.item = paramAudioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        audio.removeDialog(3);
        Audio77159.access$4400(audio);
        // Tested by identity against StreamMetadata.empty(), so only that exact instance counts as
        // empty.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String nl = System.getProperty("line.separator");
            // Example: item title "Radio" and song title "Tune" give "Radio", two line separators,
            // then "Tune"; an empty song title leaves just "Radio".
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online.
            audio.trackInfoShoutcast = (metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + nl + audio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + nl + audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + nl + audio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + nl + audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoExtra = item.getDetails();
        Audio77159.access$4800(audio);
        audio.showingTrackInfo = true;
        Audio77159.access$5100(audio);
        audio.showDialog(2);
    }
}
