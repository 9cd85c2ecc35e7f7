/*
 * Turns the stream metadata for one AudioItem into the track info fields of Audio77093, mostly
 * through the activity's static helpers, and then shows dialog id 2. Null metadata, or the object
 * returned by StreamMetadata.empty(), gives only the item title and an empty shoutcast text.
 * Otherwise the stream title is appended after a blank line when it is non-empty. A
 * status-and-listeners summary is also built. Artist, album and year are always blanked, and
 * trackInfoUrl takes the item's URL.
 */
package com.lanrera.fullmp3.tatadev;

final class OnlineMetadataCallback2
    implements MetadataListener
{

    @Override
    public final void onStreamMetadata(StreamMetadata streammetadata)
    {
        activity.removeDialog(3);
        // Clears the earlier track info before the fields below are reassigned.
        Audio77093.clearTrackInfo(activity);
        // This is a reference comparison, so only the exact object returned by empty() counts as
        // empty metadata.
        if(streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else
        {
            String s = System.getProperty("line.separator");
            // For example, item title "A" with stream title "B" becomes "A", two separators, "B".
            // An empty stream title leaves just "A".
            if(streammetadata.getStreamTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getStreamTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // Status 0 selects offline and any other value selects online. Current and unique
            // listeners share one line, followed by separate lines for peak listeners, maximum
            // listeners and bitrate.
            activity.trackInfoShoutcast = (new StringBuilder()).append((streammetadata.getStatus() == 0 ? activity.getString(R.string.metadata_status_offline) : activity.getString(R.string.metadata_status_online))).append(s).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(s).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(s).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(s).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoUrl = item.getUrl();
        // Refresh, flag and reset all happen before showDialog(2), so the dialog is built from the
        // fields set above.
        Audio77093.refreshTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        Audio77093.resetTrackInfoDialog(activity);
        activity.showDialog(2);
    }

    final Audio77093 activity;
    final AudioItem item;

    OnlineMetadataCallback2(Audio77093 audio77093, AudioItem audioitem)
    {
        activity = audio77093;
        item = audioitem;
    }
}
