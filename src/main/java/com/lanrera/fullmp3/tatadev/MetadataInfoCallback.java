package com.lanrera.fullmp3.tatadev;

/**
 * Builds the track-info dialog for a stream from its metadata. The title gets the stream title,
 * and a status block goes into trackInfoShoutcast.
 */
final class MetadataInfoCallback
    implements MetadataListener
{

    MetadataInfoCallback(Audio77166 audio77166, AudioItem audioitem)
    {
        activity = audio77166;
        item = audioitem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata streammetadata)
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // Null metadata, or the empty() instance compared by reference, falls back to the plain
        // item title with no status block.
        if(streammetadata != null && streammetadata != StreamMetadata.emptyMetadata())
        {
            String s = System.getProperty("line.separator");
            // A non-empty stream title goes below the item title after two line separators, for
            // example "Name", blank line, "Song".
            if(streammetadata.getStreamTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getStreamTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // Status 0 reads as offline and any other value as online. Each following step
            // reassigns trackInfoShoutcast to the text built so far. The final block is status,
            // current/limit listeners, peak, max and bitrate, one per line, with no separator
            // after bitrate.
            StringBuilder stringbuilder = (new StringBuilder()).append(activity.trackInfoShoutcast = new StringBuilder().append((streammetadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline))).append(s).toString());
            String s1 = activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            });
            stringbuilder = (new StringBuilder()).append(activity.trackInfoShoutcast = stringbuilder.append(s1).append(s).toString());
            String s2 = activity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            });
            stringbuilder = (new StringBuilder()).append(activity.trackInfoShoutcast = stringbuilder.append(s2).append(s).toString());
            String s3 = activity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            });
            stringbuilder = (new StringBuilder()).append(activity.trackInfoShoutcast = stringbuilder.append(s3).append(s).toString());
            String s4 = activity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            });
            activity.trackInfoShoutcast = (new StringBuilder()).append(stringbuilder).append(s4).toString();
        } else
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Stream metadata never fills artist, album or year.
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
