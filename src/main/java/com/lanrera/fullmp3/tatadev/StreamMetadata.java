package com.lanrera.fullmp3.tatadev;

/**
 * The status line of a SHOUTcast v1 server (its /7.html page): listener counts, whether the
 * source is connected, the bitrate and the song now playing. emptyMetadata() is the one shared
 * instance that stands for "no status"; listeners test it by identity.
 */
final class StreamMetadata {
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	/** 1 while a source feeds the stream, 0 when it is offline. */
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	/** Kilobits per second. */
	private final int bitrate;
	private final String streamTitle;

	StreamMetadata(final int currentListeners, final int status, final int peakListeners,
			final int maxListeners, final int uniqueListeners, final int bitrate,
			final String streamTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.streamTitle = streamTitle;
	}

	static StreamMetadata emptyMetadata() {
		return EMPTY;
	}

	String getStreamTitle() {
		return streamTitle;
	}

	int getStatus() {
		return status;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getBitrate() {
		return bitrate;
	}
}
