/*
 * Turns stream metadata for one item into the player's track-info fields and opens the info
 * dialog. Artist, album and year are always blanked, and the description is always the item's URI.
 */
package com.lanrera.fullmp3.tatadev;

/** MetadataListener callback. */
final class MetadataCallback12 implements MetadataListener {
	
	final Audio77096 player;
	
	final AudioItem item;
	
	/**
	 * Creates a new MetadataCallback.
	 */
	MetadataCallback12(Audio77096 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onStreamMetadata(StreamMetadata metadata) {
		// Dismiss the progress dialog.
		player.removeDialog(3);
		Audio77096.clearTrackInfo(player);
		
		// Both null and the shared empty metadata instance, compared by identity, take the
		// title-only path with no status text.
		if (metadata != null && metadata != StreamMetadata.emptyMetadata()) {
			String NL = System.getProperty("line.separator");
			
			// Example: item title "Radio" with stream title "Song" gives "Radio", two line
			// separators, then "Song". An empty stream title leaves just "Radio".
			if (metadata.getStreamTitle().length() > 0) {
				player.trackInfoTitle = item.getTitle() + NL + NL + metadata.getStreamTitle();
			}
			else {
				player.trackInfoTitle = item.getTitle();
			}
			
			// Builds five lines joined by the platform line separator. The first reads online if
			// status is non-zero and offline if it is zero. The rest show current and unique
			// listeners, then peak, max and bitrate, each formatted into a string resource.
			player.trackInfoShoutcast = (metadata.getStatus() != 0 ?
					player.getString(R.string.metadata_status_online)
					:
						player.getString(R.string.metadata_status_offline)) + NL +
						player.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + NL +
						player.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + NL +
						player.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + NL +
						player.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else {
			player.trackInfoTitle = item.getTitle();
			player.trackInfoShoutcast = "";
		}
		
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoDescription = item.getUri();
		
		Audio77096.resetTrackInfoScroll(player);
		
		player.showingTrackInfo = true;
		Audio77096.clearTrackInfoLoader(player);
		Audio77096.clearTrackInfoItem(player);
		// Show the track info dialog.
		player.showDialog(2);
	}
}
