package com.lanrera.fullmp3.tatadev;

/**
 * Fills the owner's track info fields from stream metadata, then swaps dialog 3 for dialog 2.
 */
final class StreamMetadataCallback3 implements MetadataListener
{
	final Audio77137 owner;
	final AudioItem item;

	StreamMetadataCallback3(Audio77137 paramAudio77137, AudioItem paramAudioItem)
	{
		this.owner = paramAudio77137;
		this.item = paramAudioItem;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata paramStreamMetadata)
	{
		// Dialog 3 is dismissed first, whatever metadata arrives.
		this.owner.removeDialog(3);
		owner.clearTrackInfo();
		// Both null and the shared empty metadata fall back to the item title alone, with no
		// stream lines.
		if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.emptyMetadata()))
		{
			String str = System.getProperty("line.separator");
			// A non-empty stream title goes under the item title after a blank line, e.g. "Item",
			// "", "Song".
			if (paramStreamMetadata.getStreamTitle().length() > 0)
				this.owner.trackInfoTitle = (this.item.getTitle() + str + str + paramStreamMetadata.getStreamTitle());
			else
				this.owner.trackInfoTitle = this.item.getTitle();
			// Builds five lines. A non-zero status means online. The other lines hold current and
			// unique listeners, peak, max and bitrate.
			this.owner.trackInfoShoutcast = (paramStreamMetadata.getStatus() != 0 ? this.owner.getString(R.string.metadata_status_online) : this.owner.getString(R.string.metadata_status_offline)) + str + this.owner.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getCurrentListeners()), Integer.valueOf(paramStreamMetadata.getUniqueListeners()) }) + str + this.owner.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getPeakListeners()) }) + str + this.owner.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getMaxListeners()) }) + str + this.owner.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramStreamMetadata.getBitrate()) });
		}
		else
		{
			this.owner.trackInfoTitle = this.item.getTitle();
			this.owner.trackInfoShoutcast = "";
		}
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
