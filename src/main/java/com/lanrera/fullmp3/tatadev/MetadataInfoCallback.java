/*
 * Builds the track-info dialog for a stream once its metadata arrives. It removes dialog 3,
 * composes the title and a multi-line station summary into the activity's fields, then shows
 * dialog 2. The summary grows one line at a time, and trackInfoShoutcast is reassigned after each
 * line, so the field always holds the text built so far.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataInfoCallback
    implements MetadataListener
{

    MetadataInfoCallback(Audio77166 owner, AudioItem audioItem)
    {
        activity = owner;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata)
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // The empty-metadata instance is compared by reference. It and null both fall back to the
        // bare item title with no summary.
        if(metadata != null && metadata != StreamMetadata.emptyMetadata())
        {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty stream title goes under the item title after one blank line: title,
            // separator, separator, stream title.
            if(metadata.getStreamTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getStreamTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // A nonzero getStatus() selects the online string, zero the offline one. Each summary
            // line except the last ends with the platform line separator.
            StringBuilder shoutcastBuilder = (new StringBuilder()).append(activity.trackInfoShoutcast = new StringBuilder().append((metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline))).append(lineSeparator).toString());
            // This format takes two arguments, current listeners then unique listeners.
            String currentListenersText = activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            });
            shoutcastBuilder = (new StringBuilder()).append(activity.trackInfoShoutcast = shoutcastBuilder.append(currentListenersText).append(lineSeparator).toString());
            String peakListenersText = activity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            });
            shoutcastBuilder = (new StringBuilder()).append(activity.trackInfoShoutcast = shoutcastBuilder.append(peakListenersText).append(lineSeparator).toString());
            String maxListenersText = activity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            });
            shoutcastBuilder = (new StringBuilder()).append(activity.trackInfoShoutcast = shoutcastBuilder.append(maxListenersText).append(lineSeparator).toString());
            String bitrateText = activity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            });
            // Bitrate comes last, with no trailing separator, giving five lines: status,
            // listeners, peak, max, bitrate.
            activity.trackInfoShoutcast = (new StringBuilder()).append(shoutcastBuilder).append(bitrateText).toString();
        } else
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Stream metadata supplies no artist, album or year, so these are always blank on this
        // path.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.resetTrackInfoState();
        activity.showDialog(2);
    }

    final Audio77166 activity;
    final AudioItem item;
}
