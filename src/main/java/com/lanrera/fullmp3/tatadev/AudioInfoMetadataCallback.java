/*
 * Turns stream metadata for one audio item into the track-info fields of the Audio77181 activity,
 * then shows the info dialog. The callback writes the title, a multi-line stream status text and
 * the URL into fields on that shared activity, and blanks artist, album and year. Only after that
 * does it ask the activity to refresh its views and show dialog 2, so the views read the values
 * just set.
 */
package com.lanrera.fullmp3.tatadev;

final class AudioInfoMetadataCallback implements MetadataListener {

    private final Audio77181 player;
    private final AudioItem trackItem;

    AudioInfoMetadataCallback(Audio77181 audioActivity, AudioItem item) {
        player = audioActivity;
        trackItem = item;
    }

    @Override
    public void onStreamMetadata(StreamMetadata streamMetadata) {
        // Dialog 3 and the loading state are cleared before any field is touched, so the waiting
        // UI goes away whether or not metadata arrived.
        player.removeDialog(3);
        player.dismissLoadingState();

        // The identity compare with StreamMetadata.empty() treats that instance like null: both
        // take the else branch, with the bare item title and no status text.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String systemLineSeparator = System.getProperty("line.separator");
            // With a song title, the item title and the song title are joined by two line
            // separators, giving "Radio One", a blank line, then "Some Song".
            if (streamMetadata.getSongTitle().length() > 0) {
                player.trackInfoTitle = trackItem.getTitle() + systemLineSeparator + systemLineSeparator + streamMetadata.getSongTitle();
            } else {
                player.trackInfoTitle = trackItem.getTitle();
            }

            StringBuilder builder = new StringBuilder();
            // Any non-zero stream status reads as online. Each later line fills a localized format
            // string with the listener counts or the bitrate, one value group per line.
            builder.append(streamMetadata.getStreamStatus() != 0 ? player.getString(R.string.metadata_status_online) : player.getString(R.string.metadata_status_offline));
            builder.append(systemLineSeparator);
            builder.append(player.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())));
            builder.append(systemLineSeparator);
            builder.append(player.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners())));
            builder.append(systemLineSeparator);
            builder.append(player.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners())));
            builder.append(systemLineSeparator);
            builder.append(player.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate())));
            player.trackInfoShoutcast = builder.toString();
        } else {
            player.trackInfoTitle = trackItem.getTitle();
            player.trackInfoShoutcast = "";
        }

        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoUrl = trackItem.getUrl();

        // Views are updated before showingTrackInfo is set and the state is reset, and the dialog
        // is shown last.
        player.updateTrackInfoViews();
        player.showingTrackInfo = true;
        player.resetTrackInfoState();
        player.showDialog(2);
    }
}
