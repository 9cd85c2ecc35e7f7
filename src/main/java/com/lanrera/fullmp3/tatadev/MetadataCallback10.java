/*
 * Handles the stream metadata for one track. It removes dialog 3, clears old info, builds the
 * title and a status block from the metadata, blanks artist, album and year, sets the description
 * to the track URI, then prepares and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallback10 implements MetadataListener {
    final Audio77061 activity;
    final AudioItem track;

    MetadataCallback10(final Audio77061 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onStreamMetadata(final StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // Null and the shared empty metadata are handled alike: title only and no status text.
        if (metadata != null && metadata != StreamMetadata.emptyMetadata()) {
            final String newline = System.getProperty("line.separator");
            if (metadata.getStreamTitle().length() > 0) {
                // Example: track title "A" and stream title "B" give "A", two line separators,
                // then "B"; an empty stream title leaves just "A".
                activity.trackInfoTitle =
                    track.getTitle() + newline + newline + metadata.getStreamTitle();
            } else {
                activity.trackInfoTitle = track.getTitle();
            }

            // The first line reads online for any nonzero status and offline for 0, followed by
            // one line each for listeners, peak, max and bitrate.
            activity.trackInfoShoutcast =
                (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline)) +
                newline + activity.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners()) +
                newline + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) +
                newline + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) +
                newline + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            activity.trackInfoTitle = track.getTitle();
            activity.trackInfoShoutcast = "";
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = track.getUri();
        // All fields are set before the dialog is prepared and shown.
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.resetTrackInfoState();
        activity.showDialog(2);
    }
}
