/*
 * Receives stream metadata for one audio item, fills the activity's track-info fields from it,
 * then replaces dialog 3 with dialog 2 showing those fields. With metadata, it appends the stream
 * title to the item title and builds a status block of online state, listener counts and bitrate.
 * Otherwise only the item title is used. Artist, album and year are always blanked, and the URI
 * becomes the description.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallback15 implements MetadataListener {
	public void onStreamMetadata(StreamMetadata metadata)
	{
		audio.removeDialog(3);
		Audio77108.clearInfoTask(audio);
		
		// Both null and the instance returned by StreamMetadata.emptyMetadata(), compared by reference,
		// fall back to the plain title with no stream block.
		if (metadata != null && metadata != StreamMetadata.emptyMetadata())
		{
			String newline = System.getProperty("line.separator");
			
			// The stream title follows the item title after a blank line, e.g. "Item", two
			// separators, then "Song".
			if (metadata.getStreamTitle().length() > 0)
				audio.trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getStreamTitle();
			else
				audio.trackInfoTitle = audioItem.getTitle();
			
			StringBuilder sb = new StringBuilder();
			// Any non-zero status counts as online; every line except the bitrate line ends in the
			// platform line separator.
			sb.append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)).append(newline);
			sb.append(audio.getString(R.string.metadata_current_listeners, new Object[] { metadata.getCurrentListeners(), metadata.getUniqueListeners() })).append(newline);
			sb.append(audio.getString(R.string.metadata_peak_listeners, new Object[] { metadata.getPeakListeners() })).append(newline);
			sb.append(audio.getString(R.string.metadata_max_listeners, new Object[] { metadata.getMaxListeners() })).append(newline);
			sb.append(audio.getString(R.string.metadata_bitrate, new Object[] { metadata.getBitrate() }));
			audio.trackInfoShoutcast = sb.toString();
		}
		else
		{
			audio.trackInfoTitle = audioItem.getTitle();
			audio.trackInfoShoutcast = "";
		}
		
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = audioItem.getUri();
		Audio77108.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		Audio77108.clearTrackInfoItem(audio);
		// Dialog 2 opens only after every field is set and the task and item references are
		// cleared.
		audio.showDialog(2);
	}
	
	MetadataCallback15(Audio77108 audio, AudioItem audioItem)
	{
		this.audio = audio;
		this.audioItem = audioItem;
	}
	
	private final Audio77108 audio;
	private final AudioItem audioItem;
}
