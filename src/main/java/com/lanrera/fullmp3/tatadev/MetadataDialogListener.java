/*
 * Turns a stream-metadata result into the activity's track-info fields and opens dialog 2. With no
 * metadata, or the shared empty instance, only the title and URL are set. Otherwise the station
 * name goes under the title, and a multi-line status block is built from the listener counts and
 * the bitrate.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataDialogListener implements MetadataListener {

    final AudioItem item;

    final PlayerActivity player;

    MetadataDialogListener(PlayerActivity activity, AudioItem audioItem) {        
        player = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        player.removeDialog(3);
        PlayerActivity.finishTrackInfoLoading(player);
        // The identity comparison with StreamMetadata.empty() treats the shared empty instance
        // like null.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            player.trackInfoTitle = item.getTitle();
            player.trackInfoShoutcast = "";
        } else {
            // Lines are joined with the platform separator; for example, title "Song" and name
            // "Radio" give "Song", a blank line, then "Radio".
            String s = System.getProperty("line.separator");
            if (metadata.getName().length() > 0) {
                player.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(metadata.getName()).toString();
            } else {
                player.trackInfoTitle = item.getTitle();
            }
            String s1;
            // Any non-zero status counts as online.
            if (metadata.getStatus() != 0) {
                s1 = player.getString(R.string.metadata_status_online);
            } else {
                s1 = player.getString(R.string.metadata_status_offline);
            }
            // Builds five lines: status, current and unique listeners, peak listeners, maximum
            // listeners and bitrate, each line filled from a format string resource.
            player.trackInfoShoutcast = (new StringBuilder()).append(s1).append(s).append(player.getString(R.string.metadata_current_listeners, new Object[]{
                     Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
                    })).append(s).append(player.getString(R.string.metadata_peak_listeners, new Object[]{
                     Integer.valueOf(metadata.getPeakListeners())
                    })).append(s).append(player.getString(R.string.metadata_max_listeners, new Object[]{
                     Integer.valueOf(metadata.getMaxListeners())
                    })).append(s).append(player.getString(R.string.metadata_bitrate, new Object[]{
                     Integer.valueOf(metadata.getBitrate())
                    })).toString();
        }
        // Artist, album and year are always cleared on this path.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoUrl = item.getUrl();
        PlayerActivity.applyTrackInfo(player);
        player.showingTrackInfo = true;
        PlayerActivity.resetTrackInfoTask(player);
        player.showDialog(2);
    }
}
