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
    public final void onMetadataReceived(StreamMetadata streammetadata)
    {
        activity.removeDialog(3);
        Audio77142.clearDialogState(activity);
        // This is an identity check, not equals(), so only the exact instance returned by empty()
        // counts as no metadata.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            // A non-empty stream title goes under the item title after a blank line. For example,
            // "Surah" with "Live" gives "Surah", an empty line, then "Live".
            if(streammetadata.getTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            int i;
            int j;
            int k;
            // Any nonzero status counts as online.
            if(streammetadata.getOnlineStatus() != 0)
                i = R.string.metadata_status_online;
            else
                i = R.string.metadata_status_offline;
            j = streammetadata.getCurrentListeners();
            k = streammetadata.getListenerLimit();
            // The lines are joined with the platform separator. The current-listeners string takes
            // current count and limit, in that order.
            activity.trackInfoShoutcast = (new StringBuilder()).append(activity.getString(i)).append(s).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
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
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Stream metadata carries no artist, album or year, so these are always blanked.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoUrl = item.getUrl();
        // The fields must be filled before prepareTrackInfo runs and before the dialog is shown.
        Audio77142.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        Audio77142.refreshTrackInfoView(activity);
        activity.showDialog(2);
    }
}
