/*
 * Builds track info for one item from stream metadata on PlayerActivity3 and shows dialog 2:
 * removes dialog 3, dismisses progress, sets the title and a five-line status block, empties
 * artist, album and year, stores the item's URL and fills the fields before showing.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataStatusCallback2 implements MetadataListener
{
    // ===========================================================
    // Fields
    // ===========================================================

    final PlayerActivity3 audio;
    final AudioItem item;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    MetadataStatusCallback2(PlayerActivity3 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onStreamMetadata(final StreamMetadata metadata) 
    {
        audio.removeDialog(3);
        audio.dismissProgress();
        
        // Both null and the StreamMetadata.none() instance, compared by reference, count as no
        // metadata.
        if (metadata == null || metadata == StreamMetadata.none())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";                   
	    }
        else
        {
            // The platform line separator joins every line; with a single newline, title Radio and
            // song News give Radio, a blank line, then News.
            String delim = System.getProperty("line.separator");
            // getSongTitle must be non-null, as length() is called on it.
            if (metadata.getSongTitle().length() > 0)
            {
                audio.trackInfoTitle = item.getTitle() + delim + delim + metadata.getSongTitle();
            }
            else
            {
                audio.trackInfoTitle = item.getTitle();
            }
            
            StringBuilder builder = new StringBuilder();
            // A status of zero shows offline; any other value shows online.
            builder.append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline));
            builder.append(delim);
            builder.append(audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            builder.append(delim);
            builder.append(audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            builder.append(delim);
            builder.append(audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            builder.append(delim);
            builder.append(audio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            audio.trackInfoShoutcast = builder.toString();
        }
        
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = ""; 
        // trackInfoUrl takes item.getUrl(), unlike the other callbacks that store a URI as the
        // description.
        audio.trackInfoUrl = item.getUrl();
        // Fields are filled only after every value above is set.
        audio.fillTrackInfoFields();
        audio.showingTrackInfo = true;
        // The state is cleared after showingTrackInfo is set and before the dialog is shown.
        audio.clearTrackInfoState();
        audio.showDialog(2);
    }
}
