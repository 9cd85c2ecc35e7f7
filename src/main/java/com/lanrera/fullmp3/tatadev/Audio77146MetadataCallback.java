/*
 * Turns stream metadata for one AudioItem into dialog 2 content. The title is the item title plus
 * the stream title, and the Shoutcast text is a multi-line block of online status, listener counts
 * and bitrate. Null or empty metadata leaves only the item title and an empty block. Artist, album
 * and year are cleared on every path.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77146MetadataCallback
    implements MetadataListener
{

    Audio77146MetadataCallback(Audio77146 audio77146, AudioItem audioitem)
    {
        super();
        activity = audio77146;
        item = audioitem;
    }

    public final void onStreamMetadata(StreamMetadata streammetadata)
    {
        activity.removeDialog(3);
        Audio77146.clearTrackInfo(activity);
        // Emptiness is checked by reference, so only the very object returned by
        // StreamMetadata.empty() counts as empty.
        if (streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            // With a stream title, the two titles are separated by a blank line, for example the
            // item title, an empty line, then the song name. An empty stream title gives the item
            // title alone.
            if (streammetadata.getTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // Any nonzero status counts as online. The lines run in this order: online or offline,
            // current and unique listeners, peak listeners, max listeners, bitrate. Each comes
            // from a formatted string resource, joined by the platform line separator.
            activity.trackInfoShoutcast = (new StringBuilder()).append(streammetadata.getStatus() != 0 ? activity. getString(R.string.metadata_status_online) : activity. getString(R.string.metadata_status_offline)).append(s).append(activity. getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(s).append(activity. getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(s).append(activity. getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(s).append(activity. getString(R.string.metadata_bitrate, new Object[] {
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
        Audio77146.bindTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Audio77146.resetTrackInfoTask(activity);
        activity.showDialog(2);
    }

    private final Audio77146 activity;
    private final AudioItem item;
}
