/*
 * Turns stream server metadata for one item into Audio77168's track-info fields and shows the info
 * dialog. Dialog 3 is removed and old info cleared first. Then come the title and a multi-line
 * server summary, or only the title without metadata. The fields are applied through
 * applyTrackInfoStrings before dialog 2 is prepared and shown.
 */
package com.lanrera.fullmp3.tatadev;

final class ServerInfoCallbackImpl implements MetadataListener {

    final Audio77168 audio;
    final AudioItem item;

    ServerInfoCallbackImpl(Audio77168 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    // Callback for StreamMetadata
    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        audio.removeDialog(3);

        Audio77168.clearTrackInfo(audio);

        // Populate these tags with shoutcast info.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            // If there is a "Now Playing"...

            if (metadata.getSongTitle().length() > 0) {
                // The song title follows the item title after a blank line only when it is
                // non-empty. For example, "Radio" and "Song" give "Radio", an empty line, "Song".
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Status 0 selects the offline text and any other value the online text. Listener
            // counts, peak, maximum and bitrate then follow, one line each.
            audio.trackInfoShoutcast =
                    (metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + lineSeparator +
                            audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator +
                            audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator +
                            audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator +
                            audio.getString(R.string.metadata_bitrate, metadata.getBitrate());

        } else {
            // Null metadata or the StreamMetadata.empty() instance, compared by reference, keeps
            // only the item title and an empty summary.
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }

        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoComment = item.getComment();

        // Must run after every field above is set, because it applies the current field values.
        Audio77168.applyTrackInfoStrings(audio);

        audio.showingTrackInfo = true;
        Audio77168.prepareTrackInfoDialog(audio);
        audio.showDialog(2);
    }

}
