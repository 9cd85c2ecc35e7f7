/*
 * Handles stream metadata for one item on an Audio77175 screen. It removes dialog 3, clears
 * pendingTask, fills the trackInfo fields and shows dialog 2. Real metadata adds its stream title
 * under the item title, plus a Shoutcast summary. Missing or empty metadata leaves just the item
 * title.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77175MetadataCallback implements MetadataListener {
    private final Audio77175 audio;
    private final AudioItem item;

    Audio77175MetadataCallback(Audio77175 owner, AudioItem audioItem) {
        audio = owner;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata data) {
        audio.removeDialog(3);
        audio.pendingTask = null;
        // A null result and the shared empty instance both fall to the plain-title branch.
        if (data != null && data != StreamMetadata.emptyMetadata()) {
            String newLine = System.getProperty("line.separator");
            if (data.getStreamTitle().length() > 0) {
                // Two line separators put a blank line between the item title and the stream
                // title; an empty stream title leaves the item title alone.
                audio.trackInfoTitle = item.getTitle() + newLine + newLine + data.getStreamTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            StringBuilder shoutcast = new StringBuilder();
            // Status zero reads as offline; every other value reads as online.
            if (data.getStatus() != 0) {
                shoutcast.append(audio.getString(R.string.metadata_status_online));
            } else {
                shoutcast.append(audio.getString(R.string.metadata_status_offline));
            }
            shoutcast.append(newLine);
            // Each summary line comes from a formatted string resource, and the lines are joined
            // by the platform line separator.
            shoutcast.append(audio.getString(R.string.metadata_current_listeners, Integer.valueOf(data.getCurrentListeners()), Integer.valueOf(data.getUniqueListeners())));
            shoutcast.append(newLine);
            shoutcast.append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(data.getPeakListeners())));
            shoutcast.append(newLine);
            shoutcast.append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(data.getMaxListeners())));
            shoutcast.append(newLine);
            shoutcast.append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(data.getBitrate())));
            audio.trackInfoShoutcast = shoutcast.toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Cleared together with showingTrackInfo being set, just before dialog 2 is shown.
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
