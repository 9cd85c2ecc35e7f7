package com.lanrera.fullmp3.tatadev;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123, AudioItem, StreamMetadata

final class MetadataCallback implements MetadataListener
{

    MetadataCallback(Audio77123 audio77123, AudioItem audioitem)
    {
        player = audio77123;
        item = audioitem;
    }

    /**
     * Fills dialog 2 from stream metadata. Artist, album and year are always blank on this path.
     */
    @Override
    public final void onStreamMetadata(StreamMetadata streammetadata)
    {
        player.removeDialog(3);
        player.clearTrackInfo();
        // Compared by identity, so only the shared empty() instance counts as no data.
        if (streammetadata != null && streammetadata != StreamMetadata.emptyMetadata())
        {
            String s = System.getProperty("line.separator");
            // A non-empty song title goes after a blank line, e.g. "Station" + sep + sep + "Song".
            if (streammetadata.getStreamTitle().length() > 0)
                player.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getStreamTitle()).toString();
            else
                player.trackInfoTitle = item.getTitle();
            Audio77123 audio77123 = player;
            String s1;
            // Any nonzero status shows as online.
            if (streammetadata.getStatus() != 0)
                s1 = player.getString(R.string.metadata_status_online);
            else
                s1 = player.getString(R.string.metadata_status_offline);
            // Builds five lines joined by the platform separator: status, current and unique
            // listeners, peak, max, and bitrate.
            audio77123.trackInfoShoutcast = (new StringBuilder()).append(s1).append(s).append(player.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(s).append(player.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(s).append(player.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(s).append(player.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        } else
        {
            player.trackInfoTitle = item.getTitle();
            player.trackInfoShoutcast = "";
        }
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoDescription = item.getUri();
        player.prepareTrackInfoDialog();
        player.showingTrackInfo = true;
        player.resetTrackInfoState();
        player.showDialog(2);
    }

    final Audio77123 player;
    final AudioItem item;
}
