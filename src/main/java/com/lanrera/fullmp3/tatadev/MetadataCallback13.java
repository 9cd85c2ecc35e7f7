/*
 * Fills the activity's track info from stream metadata and opens dialog 2 once the metadata
 * request answers. It first removes dialog 3 and hides progress. It then builds the title from the
 * item title plus, when the station name is non-empty, two line separators and that name, and
 * builds a status text of online state, listeners, peak, max and bitrate lines from string
 * resources. Null metadata or the StreamMetadata.empty() instance leave only the item title and an
 * empty status text. Artist, album and year are always cleared, and the URL always comes from the
 * item.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallback13 implements MetadataListener {
    final Audio77101 activity;
    final AudioItem item;


    MetadataCallback13(Audio77101 audio, AudioItem audioItem) {
       activity = audio;
       item = audioItem;
    }



    public final void onStreamMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        Audio77101.hideProgress(activity);
        // The comparison is by reference, so only that exact empty instance counts as no metadata.
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if(metadata.getName().length() > 0) {
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getName()).toString();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            String status;
            String currentListeners;
            String peakListeners;
            String maxListeners;
            // Any nonzero status reads as online; zero reads as offline.
            if(metadata.getStatus() != 0) {
                status = activity.getString(R.string.metadata_status_online);
            } else {
                status = activity.getString(R.string.metadata_status_offline);
            }
            currentListeners = activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            });
            peakListeners = activity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            });
            maxListeners = activity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            });
            activity.trackInfoShoutcast = (new StringBuilder()).append(status).append(lineSeparator).append(currentListeners).append(lineSeparator).append(peakListeners).append(lineSeparator).append(maxListeners).append(lineSeparator).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoUrl = item.getUrl();
        Audio77101.updateTrackInfoViews(activity);
        // The flag is set and resetTrackInfo called before showDialog(2) runs.
        activity.showingTrackInfo = true;
        Audio77101.resetTrackInfo(activity);
        activity.showDialog(2);
    }
}
