/*
 * Turns stream metadata for a track into the player's track-info fields and shows dialog 2; the
 * title gains the stream title and a multi-line status block is built from the metadata, while
 * artist, album and year stay empty.
 */
package com.lanrera.fullmp3.tatadev;

import java.util.Properties;

final class TrackMetadataCallback implements MetadataListener {
	final Audio77150 player;
	final AudioItem track;

	TrackMetadataCallback(Audio77150 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		this.player.removeDialog(3);

		Audio77150.resetTrackInfoState(this.player);

		String crlf;
		// The empty check is by reference, so only the exact object returned by
		// StreamMetadata.empty() counts as missing.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			Properties p = System.getProperties();
			crlf = p.getProperty("line.separator");
			String streamTitle = metadata.getStreamTitle();
			// Example: title A with stream title B gives A, two line separators, then B; an empty
			// stream title leaves just A.
			if (streamTitle.length() > 0) {
				this.player.trackInfoTitle = (this.track
						.getTitle() + crlf + crlf + streamTitle);
			} else {
				this.player.trackInfoTitle = this.track.getTitle();
			}
			// Five lines joined by the separator with none at the end: online when getStatus is
			// non-zero, otherwise offline, then current and unique listeners, peak, max and
			// bitrate.
			this.player.trackInfoShoutcast = (
					(metadata.getStatus() != 0 ? this.player
							.getString(R.string.metadata_status_online) : this.player
							.getString(R.string.metadata_status_offline)) + crlf +

					this.player.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata
							.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + crlf +

					this.player.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata
							.getPeakListeners())}) + crlf +

					this.player.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata
							.getMaxListeners())}) + crlf +

					this.player.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())}));
		} else {
			this.player.trackInfoTitle = this.track.getTitle();
			this.player.trackInfoShoutcast = "";
		}
		this.player.trackInfoArtist = "";
		this.player.trackInfoAlbum = "";
		this.player.trackInfoYear = "";
		this.player.trackInfoUrl = this.track.getUrl();

		Audio77150.prepareTrackInfoDialog(this.player);
		this.player.showingTrackInfo = true;
		Audio77150.updateTrackInfoState(this.player);
		this.player.showDialog(2);
	}
}
