/*
 * Turns a stream metadata result into the info dialog of Audio77148. It removes dialog 3, clears
 * the pending fetch, sets name and details text plus the item URL, refreshes the dialog fields,
 * marks the info ready and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallbackLegacy implements MetadataListener {
    final Audio77148 audio;
    final AudioItem item;

    MetadataCallbackLegacy(Audio77148 activity,
            AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        audio.removeDialog(3);
        Audio77148.clearPendingFetch(audio);
        // Only null or the very instance returned by StreamMetadata.empty() counts as no metadata;
        // this is a reference comparison.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            audio.nameText = item.getTitle();
            audio.detailsText = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is added after a blank line, giving the item title, two
            // separators, then the song title.
            if (metadata.getSongTitle().length() > 0) {
                audio.nameText = new StringBuilder()
                        .append(item.getTitle()).append(lineSeparator).append(lineSeparator)
                        .append(metadata.getSongTitle())
                        .toString();
            } else {
                audio.nameText = item.getTitle();
            }
            StringBuilder details = new StringBuilder();
            // A status of zero reads offline; any other value reads online.
            details.append(metadata.getStatus() != 0
                    ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline));
            // The int arguments are boxed automatically for getString's format varargs, and each
            // piece ends up on its own line.
            details.append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            audio.detailsText = details.toString();
        }
        // These three fields are cleared whatever the metadata held.
        audio.artistText = "";
        audio.albumText = "";
        audio.extraText = "";
        audio.urlText = item.getUrl();
        Audio77148.refreshDialogFields(audio);
        audio.infoReady = true;
        Audio77148.resetDialogState(audio);
        audio.showDialog(2);
    }
}
