/*
 * Metadata callback that builds Audio77143's stream-info dialog for a track. The title gets the
 * stream's current title appended, the shoutcast field gets a multi-line status summary, and
 * dialog 2 is then shown.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback4 implements MetadataListener {
	final Audio77143 player;
	final AudioItem track;

	StreamInfoCallback4(Audio77143 p, AudioItem t) {
		player = p;
		track = t;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata meta) {
		player.removeDialog(3);
		player.clearTrackInfo();
		// Null and the shared empty metadata object, which is compared by reference, both produce
		// the plain track title and no status text.
		if (meta == null || meta == StreamMetadata.emptyMetadata()) {
			player.streamTitle = track.getTitle();
			player.streamShoutcastName = "";
		} else {
			String newLine = System.getProperty("line.separator");
			if (meta.getStreamTitle().length() > 0) {
				// Example: a track titled A with stream title B gives A, two line separators, then
				// B.
				player.streamTitle = track.getTitle() + newLine + newLine + meta.getStreamTitle();
			} else {
				player.streamTitle = track.getTitle();
			}
			// Any nonzero status counts as online. Each of the following lines adds one formatted
			// line, for current and unique listeners, peak, maximum and bitrate.
			String status = meta.getStatus() != 0 ? player.getString(R.string.metadata_status_online) : player.getString(R.string.metadata_status_offline);
			status = status + newLine + player.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())});
			status = status + newLine + player.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(meta.getPeakListeners())});
			status = status + newLine + player.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(meta.getMaxListeners())});
			status = status + newLine + player.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(meta.getBitrate())});
			player.streamShoutcastName = status;
		}
		player.streamArtist = "";
		player.streamAlbum = "";
		player.streamYear = "";
		player.streamDescription = track.getUri();
		player.prepareTrackInfo();
		player.showingStreamInfo = true;
		// Unlike ShowStreamInfoTask, the info state is reset here after the fields are filled and
		// prepared, not before.
		player.resetTrackInfoState();
		player.showDialog(2);
	}
}
