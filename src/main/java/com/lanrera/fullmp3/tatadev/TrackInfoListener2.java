package com.lanrera.fullmp3.tatadev;

/**
 * Receives the tags read by MetadataLoadTask or RemoteInfoTask, on the main thread.
 */
interface TrackInfoListener2 {
	void onTrackInfo(TrackInfo info);
}
