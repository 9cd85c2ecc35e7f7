/*
 * Receives stream metadata for one AudioItem, fills the track info fields of Audio77123 and then
 * shows dialog 2. It first removes dialog 3 and clears old info. With usable metadata, the title
 * joins the item title and the stream title, and a status summary lists listener counts and
 * bitrate. Without it, only the item title is kept and the summary is empty. Artist, album and
 * year are blanked in both cases, and the description holds the item URI.
 */
package com.lanrera.fullmp3.tatadev;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123, AudioItem, StreamMetadata

final class MetadataCallback implements MetadataListener
{

    MetadataCallback(Audio77123 owner, AudioItem audioItem)
    {
        player = owner;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata)
    {
        player.removeDialog(3);
        player.clearTrackInfo();
        // Compared by reference with emptyMetadata(), so only that instance counts as empty. An
        // equal-looking object would still be treated as real metadata.
        if (metadata != null && metadata != StreamMetadata.emptyMetadata())
        {
            String lineSeparator = System.getProperty("line.separator");
            // Two separators put an empty line between the item title and the stream title. An
            // empty stream title leaves just the item title.
            if (metadata.getStreamTitle().length() > 0)
                player.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getStreamTitle()).toString();
            else
                player.trackInfoTitle = item.getTitle();
            String status;
            // Any nonzero status reads as online. Only 0 reads as offline.
            if (metadata.getStatus() != 0)
                status = player.getString(R.string.metadata_status_online);
            else
                status = player.getString(R.string.metadata_status_offline);
            // Five lines joined by the platform line separator: status, current and unique
            // listeners, peak listeners, max listeners, bitrate.
            player.trackInfoShoutcast = (new StringBuilder()).append(status).append(lineSeparator).append(player.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(lineSeparator).append(player.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(lineSeparator).append(player.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(lineSeparator).append(player.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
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
        // Runs only after every track info field is assigned, so the dialog is prepared from the
        // new values.
        player.prepareTrackInfoDialog();
        player.showingTrackInfo = true;
        player.resetTrackInfoState();
        // Shown last, after showingTrackInfo is set and the lookup state is reset.
        player.showDialog(2);
    }

    final Audio77123 player;
    final AudioItem item;
}
