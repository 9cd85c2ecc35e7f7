/*
 * Builds the track info dialog from a stream metadata result. It removes dialog 3, clears old
 * info, fills the title, a status and listener summary and the item URI into the activity's
 * fields, then shows dialog 2. Null or empty metadata leaves only the item title.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallback4 implements MetadataListener {
    final Audio77147 audio;
    final AudioItem item;

    MetadataCallback4(Audio77147 activity,
            AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        // This is an identity test: only null or the exact emptyMetadata() instance takes this
        // branch.
        if (metadata == null || metadata == StreamMetadata.emptyMetadata()) {
            audio.trackTitle = item.getTitle();
            audio.trackShoutcast = "";
        } else {
            String line = System.getProperty("line.separator");
            // With a stream title, trackTitle is the item title, a blank line, then that title;
            // for example "Radio", separator, separator, "Song".
            if (metadata.getStreamTitle().length() > 0) {
                StringBuilder nameBuilder = new StringBuilder();
                nameBuilder.append(item.getTitle()).append(line).append(line).append(metadata.getStreamTitle());
                audio.trackTitle = nameBuilder.toString();
            } else {
                audio.trackTitle = item.getTitle();
            }
            // Any nonzero status is shown as online.
            String statusText = metadata.getStatus() != 0
                    ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline);
            // Five lines joined by the platform line separator: status, current and unique
            // listeners, peak, maximum and bitrate.
            audio.trackShoutcast = new StringBuilder()
                    .append(statusText).append(line)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(line)
                    .append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(line)
                    .append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(line)
                    .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        // Artist, album and year are blanked for every metadata result, including the empty one.
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        String url = item.getUri();
        audio.trackDescription = url;
        audio.prepareTrackInfo();
        audio.showingTrackInfo = true;
        audio.resetTrackInfoState();
        audio.showDialog(2);
    }
}
