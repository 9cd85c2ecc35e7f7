/*
 * Receives stream metadata for one item and turns it into the track-info dialog. It closes dialog
 * 3 and clears dialog state. It builds the title and a multi-line status text from the metadata
 * when present and blanks artist, album and year. It stores the item URL, prepares the fields,
 * sets showingTrackInfo and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataDialogListener2 implements MetadataListener
{

    final Audio77141 activity;
    final AudioItem item;

    MetadataDialogListener2(Audio77141 activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata streammetadata)
    {
        activity.removeDialog(3);
        Audio77141.clearDialogState(activity);
        // Null, or the very object returned by StreamMetadata.empty() compared by reference, falls
        // to the else branch, which gives only the item title and an empty status text.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            // Example: item title "Radio" and stream title "Song" give "Radio", two line
            // separators, then "Song"; an empty stream title gives just "Radio".
            if(streammetadata.getTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            int i;
            int j;
            int k;
            // Any nonzero online status counts as online.
            if(streammetadata.getOnlineStatus() != 0)
                i = R.string.metadata_status_online;
            else
                i = R.string.metadata_status_offline;
            j = streammetadata.getCurrentListeners();
            k = streammetadata.getListenerLimit();
            // Five lines joined by the system line separator: status, current listeners with the
            // listener limit, peak, max and bitrate, each from a formatted string resource.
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
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoUrl = item.getUrl();
        Audio77141.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        Audio77141.refreshTrackInfoView(activity);
        activity.showDialog(2);
    }
}
