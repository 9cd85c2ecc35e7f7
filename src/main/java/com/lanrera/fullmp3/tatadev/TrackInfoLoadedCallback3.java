/*
 * Fills the activity's info fields from a track-info lookup for an item and replaces dialog 3 with
 * dialog 2. Title and location always come from the item; artist, album and year come from the
 * result.
 */
package com.lanrera.fullmp3.tatadev;

class TrackInfoLoadedCallback3 implements TrackInfoListener2 
{
	
	TrackInfoLoadedCallback3(Audio77110 enclosing_activity, AudioItem item) {
		activity = enclosing_activity;
		this.item = item;
	}

	public void onTrackInfo(TrackInfo info)
	{

		activity.removeDialog(3);
		activity.resetTrackInfo();

		activity.infoTitle = item.getTitle();

		// A null result still opens the dialog, with those three fields blank.
		if (info != null)
		{
			activity.infoArtist = info.getArtist();
			activity.infoAlbum = info.getAlbum();
			activity.infoYear = info.getYear();
		} 
		else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";
		}

		activity.infoStatus = "";
		activity.infoLocation = item.getLocation();
		activity.prepareTrackDialog();

		activity.infoDialogShown = true;
		activity.clearPendingState();
		activity.showDialog(2);
	}

	private AudioItem item;

	private Audio77110 activity;
		
}
