/*
 * Turns stream metadata for a track into the player's track info fields, then opens dialog 2. It
 * removes dialog 3, calls access$4400, then fills the title, status text and location. After that
 * it calls access$4800, sets showingTrackInfo, calls access$5100 and shows the dialog.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallback3 implements MetadataListener
{
	final Audio77139 player;
	final AudioItem track;

	MetadataCallback3(Audio77139 player, AudioItem track)
	{
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata)
	{
		player.removeDialog(3);
		Audio77139.access$4400(player);
		// Null and the shared StreamMetadata.empty() instance, compared by identity, both count as
		// no metadata. In that case the title is the track title alone and the status text is
		// empty.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String s = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				// For a track titled "Radio One" and a song "Tune", the title becomes "Radio One",
				// then two line separators, then "Tune". That is a blank line between the two.
				player.trackInfoTitle = (new StringBuilder()).append(track.getTitle()).append(s).append(s).append(metadata.getSongTitle()).toString();
			}
			else
			{
				player.trackInfoTitle = track.getTitle();
			}
			// Five lines joined by the line separator: online or offline (a non-zero status means
			// online), current and unique listeners, peak, maximum, and bitrate, each formatted by
			// its string resource.
			player.trackInfoShoutcast = (new StringBuilder()).append(metadata.getStatus() != 0 ? player.getString(R.string.metadata_status_online) : player.getString(R.string.metadata_status_offline)).append(s).append(player.getString(R.string.metadata_current_listeners, new Object[] {
						Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
					})).append(s).append(player.getString(R.string.metadata_peak_listeners, new Object[] {
						Integer.valueOf(metadata.getPeakListeners())
					})).append(s).append(player.getString(R.string.metadata_max_listeners, new Object[] {
						Integer.valueOf(metadata.getMaxListeners())
					})).append(s).append(player.getString(R.string.metadata_bitrate, new Object[] {
						Integer.valueOf(metadata.getBitrate())
					})).toString();
		}
		else
		{
			player.trackInfoTitle = track.getTitle();
			player.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank here, and the location comes from the track in
		// both branches.
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoLocation = track.getLocation();
		Audio77139.access$4800(player);
		player.showingTrackInfo = true;
		Audio77139.access$5100(player);
		player.showDialog(2);
	}
}
