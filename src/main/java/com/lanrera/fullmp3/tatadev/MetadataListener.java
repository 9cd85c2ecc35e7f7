package com.lanrera.fullmp3.tatadev;

/**
 * Receives the SHOUTcast status that StreamInfoTask fetched for a live stream, on the main
 * thread. StreamMetadata.emptyMetadata() stands for a failed lookup.
 */
interface MetadataListener {
	void onStreamMetadata(StreamMetadata metadata);
}
