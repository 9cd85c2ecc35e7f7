/*
 * Fills Audio77137's track-info fields from stream metadata and then shows dialog 2, after
 * removing dialog 3. Non-empty metadata gives a combined title and a status block of listener and
 * bitrate lines. Null or empty metadata leaves only the item title and a blank status.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataCallback3 implements MetadataListener
{
	final Audio77137 owner;
	final AudioItem item;

	StreamMetadataCallback3(Audio77137 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata)
	{
		this.owner.removeDialog(3);
		owner.clearTrackInfo();
		// The emptyMetadata() test compares references, so only that shared instance is treated as
		// empty.
		if ((metadata != null) && (metadata != StreamMetadata.emptyMetadata()))
		{
			String lineSeparator = System.getProperty("line.separator");
			// The title becomes item title, two line separators, then stream title. A zero-length
			// stream title skips the extra part.
			if (metadata.getStreamTitle().length() > 0)
				this.owner.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + metadata.getStreamTitle());
			else
				this.owner.trackInfoTitle = this.item.getTitle();
			// getStatus() of 0 selects the offline string, and any other value the online string.
			// Each counter resource is formatted with its values and joined by the platform line
			// separator.
			this.owner.trackInfoShoutcast = (metadata.getStatus() != 0 ? this.owner.getString(R.string.metadata_status_online) : this.owner.getString(R.string.metadata_status_offline)) + lineSeparator + this.owner.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) }) + lineSeparator + this.owner.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) }) + lineSeparator + this.owner.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) }) + lineSeparator + this.owner.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) });
		}
		else
		{
			this.owner.trackInfoTitle = this.item.getTitle();
			this.owner.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank here, and the description is the item's URI.
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoDescription = this.item.getUri();
		owner.prepareTrackInfoDialog();
		this.owner.showingTrackInfo = true;
		owner.resetTrackInfoState();
		this.owner.showDialog(2);
	}
}
