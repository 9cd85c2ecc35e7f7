package com.lanrera.fullmp3.tatadev;

/**
 * Fills the activity's track-info fields from stream metadata, then shows dialog 2 in place of
 * dialog 3.
 */
final class MetadataDialogListener22 implements MetadataListener
{

    final Audio77142 activity;
    final AudioItem item;

    MetadataDialogListener22(Audio77142 audio77142, AudioItem audioitem)
    {
        activity = audio77142;
        item = audioitem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata streammetadata)
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // This is an identity check, not equals(), so only the exact instance returned by empty()
        // counts as no metadata.
        if(streammetadata != null && streammetadata != StreamMetadata.emptyMetadata())
        {
            String s = System.getProperty("line.separator");
            // A non-empty stream title goes under the item title after a blank line. For example,
            // "Surah" with "Live" gives "Surah", an empty line, then "Live".
            if(streammetadata.getStreamTitle().length() > 0)
                activity.trackTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getStreamTitle()).toString();
            else
                activity.trackTitle = item.getTitle();
            int i;
            int j;
            int k;
            // Any nonzero status counts as online.
            if(streammetadata.getStatus() != 0)
                i = R.string.metadata_status_online;
            else
                i = R.string.metadata_status_offline;
            j = streammetadata.getCurrentListeners();
            k = streammetadata.getUniqueListeners();
            // The lines are joined with the platform separator. The current-listeners string takes
            // current count and limit, in that order.
            activity.trackShoutcast = (new StringBuilder()).append(activity.getString(i)).append(s).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(j), Integer.valueOf(k)
            })).append(s).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(s).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(s).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        } else
        {
            activity.trackTitle = item.getTitle();
            activity.trackShoutcast = "";
        }
        // Stream metadata carries no artist, album or year, so these are always blanked.
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackDescription = item.getUri();
        // The fields must be filled before prepareTrackInfo runs and before the dialog is shown.
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.resetTrackInfoState();
        activity.showDialog(2);
    }
}
