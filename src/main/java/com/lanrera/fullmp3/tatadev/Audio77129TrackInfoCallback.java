package com.lanrera.fullmp3.tatadev;

final class Audio77129TrackInfoCallback implements TrackInfoListener2 {
	final Audio77129 owner;
	final AudioItem item;

	Audio77129TrackInfoCallback(Audio77129 context, AudioItem currentItem) {
		owner = context;
		item = currentItem;
	}

	/**
	 * Swaps dialog 3 for dialog 2. A null info clears artist, album and year so an earlier track's
	 * values don't remain.
	 */
	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		Audio77129.access$4400(owner);
		owner.trackInfoTitle = item.getTitle();
		if (info != null) {
			owner.trackInfoArtist = info.getArtist();
			owner.trackInfoAlbum = info.getAlbum();
			owner.trackInfoYear = info.getYear();
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}

		owner.trackInfoShoutcast = "";
		owner.trackInfoUrl = item.getUrl();
		Audio77129.access$4800(owner);
		// Stays true until a dismiss listener resets it.
		owner.showingTrackInfo = true;
		Audio77129.access$5100(owner);
		owner.showDialog(2);
	}
}
