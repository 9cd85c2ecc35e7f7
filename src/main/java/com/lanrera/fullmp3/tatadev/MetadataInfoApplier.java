/*
 * Receives stream metadata for an item, fills the activity's info fields from it, then shows
 * dialog 2. When metadata is present, the stream name is added below the title and extraInfo
 * becomes a multi-line report of online status, listener counts and bitrate; without metadata only
 * the title is used. Order matters: dialog 3 is removed and the fields are cleared first, and
 * infoShowing is set before the views are updated and the dialog is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataInfoApplier implements MetadataListener {

    final Audio77076 activity;
    final AudioItem item;

    MetadataInfoApplier(Audio77076 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        Audio77076.clearInfoFields(activity);
        // Null metadata and the shared empty instance are treated alike and both fall to the
        // title-only branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getName().length() > 0) {
                StringBuilder titleBuilder = new StringBuilder();
                String baseTitle = item.getTitle();
                // Two separators leave a blank line, giving title, an empty line, then the stream
                // name; an empty stream name keeps the bare title.
                activity.trackName = titleBuilder.append(baseTitle)
                    .append(lineSeparator)
                    .append(lineSeparator)
                    .append(metadata.getName())
                    .toString();
            } else {
                String title = item.getTitle();
                activity.trackName = title;
            }
            StringBuilder info = new StringBuilder();
            // A non-zero online status selects the online label and zero selects offline.
            String onlineLabel = metadata.getOnlineStatus() != 0
                ? activity.getString(R.string.metadata_status_online)
                : activity.getString(R.string.metadata_status_offline);
            StringBuilder builder = info.append(onlineLabel)
                .append(lineSeparator);
            // The format arguments are current listeners first and total listeners second.
            String currentListeners = activity.getString(
                R.string.metadata_current_listeners,
                new Object[] {
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getTotalListeners())
                }
            );
            StringBuilder builder2 = builder.append(currentListeners)
                .append(lineSeparator);
            String peakListeners = activity.getString(
                R.string.metadata_peak_listeners,
                new Object[] { Integer.valueOf(metadata.getPeakListeners()) }
            );
            StringBuilder builder3 = builder2.append(peakListeners)
                .append(lineSeparator);
            String maxListeners = activity.getString(
                R.string.metadata_max_listeners,
                new Object[] { Integer.valueOf(metadata.getMaxListeners()) }
            );
            StringBuilder builder4 = builder3.append(maxListeners)
                .append(lineSeparator);
            String bitrate = activity.getString(
                R.string.metadata_bitrate,
                new Object[] { Integer.valueOf(metadata.getBitrate()) }
            );
            // Bitrate is the last line, so extraInfo ends without a trailing separator.
            activity.extraInfo = builder4.append(bitrate).toString();
        } else {
            String title = item.getTitle();
            activity.trackName = title;
            activity.extraInfo = "";
        }
        // Artist, album and genre are blanked whichever branch ran.
        activity.artistName = "";
        activity.albumName = "";
        activity.genre = "";
        activity.url = item.getUrl();
        Audio77076.prepareInfo(activity);
        activity.infoShowing = true;
        Audio77076.updateInfoViews(activity);
        activity.showDialog(2);
    }
}
