/*
 * Fills Audio77138's track-info fields from stream metadata, then opens dialog 2. Dialog 3 is
 * removed first. Usable metadata adds the stream title and a multi-line status block. Otherwise
 * the item's title is used alone with an empty status.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataCallback22 implements MetadataListener
{
	final Audio77138 owner;
	final AudioItem item;

	StreamMetadataCallback22(Audio77138 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata)
	{
		owner.removeDialog(3);
		owner.clearTrackInfo();
		// Null, or the very instance returned by StreamMetadata.emptyMetadata(), counts as no
		// metadata; the check compares identity.
		if ((metadata != null) && (metadata != StreamMetadata.emptyMetadata())) 
		{
			String lineSeparator = System.getProperty("line.separator");
			// An item title T with stream title S gives T, a blank line, then S. An empty stream
			// title leaves just T.
			if (metadata.getStreamTitle().length() > 0)
				owner.trackInfoTitle = (item.getTitle() + lineSeparator + lineSeparator + metadata.getStreamTitle());
			else
				owner.trackInfoTitle = item.getTitle();
			// A nonzero getStatus() means online. Current and unique listeners, peak, max and
			// bitrate follow, each on its own line.
			owner.trackInfoShoutcast = (metadata.getStatus() != 0 ? owner.getString(R.string.metadata_status_online) : owner.getString(R.string.metadata_status_offline)) + lineSeparator + owner.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) }) + lineSeparator + owner.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) }) + lineSeparator + owner.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) }) + lineSeparator + owner.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) });
		}
		else
		{
			owner.trackInfoTitle = item.getTitle();
			owner.trackInfoShoutcast = "";
		}
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoDescription = item.getUri();
		owner.prepareTrackInfoDialog();
		owner.showingTrackInfo = true;
		// resetTrackInfoState runs after the fields are prepared and before showDialog(2).
		owner.resetTrackInfoState();
		owner.showDialog(2);
	}
}
