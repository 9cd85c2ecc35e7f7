/*
 * Receives stream metadata for one item in the second activity and shows a track-info dialog built
 * from it. It closes dialog 3 and clears track info. It composes the title and a status text from
 * the metadata when present and blanks artist, album and year. It stores the item URI as the
 * description, prepares the fields, sets showingTrackInfo, resets track-info state and shows
 * dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataDialogListener22 implements MetadataListener
{

    final Audio77142 activity;
    final AudioItem item;

    MetadataDialogListener22(Audio77142 owner, AudioItem audioItem)
    {
        activity = owner;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata)
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // Null, or the very object returned by StreamMetadata.emptyMetadata() compared by
        // reference, falls to the else branch, which gives only the item title and an empty status
        // text.
        if(metadata != null && metadata != StreamMetadata.emptyMetadata())
        {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Radio" and stream title "Song" give "Radio", two line
            // separators, then "Song"; an empty stream title gives just "Radio".
            if(metadata.getStreamTitle().length() > 0)
                activity.trackTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getStreamTitle()).toString();
            else
                activity.trackTitle = item.getTitle();
            int statusResId;
            int currentListeners;
            int uniqueListeners;
            // Any nonzero status counts as online.
            if(metadata.getStatus() != 0)
                statusResId = R.string.metadata_status_online;
            else
                statusResId = R.string.metadata_status_offline;
            currentListeners = metadata.getCurrentListeners();
            uniqueListeners = metadata.getUniqueListeners();
            // Five lines joined by the system line separator: status, current with unique
            // listeners, peak, max and bitrate, each from a formatted string resource.
            activity.trackShoutcast = (new StringBuilder()).append(activity.getString(statusResId)).append(lineSeparator).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(currentListeners), Integer.valueOf(uniqueListeners)
            })).append(lineSeparator).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(lineSeparator).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(lineSeparator).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        } else
        {
            activity.trackTitle = item.getTitle();
            activity.trackShoutcast = "";
        }
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackDescription = item.getUri();
        activity.prepareTrackInfo();
        activity.showingTrackInfo = true;
        activity.resetTrackInfoState();
        activity.showDialog(2);
    }
}
