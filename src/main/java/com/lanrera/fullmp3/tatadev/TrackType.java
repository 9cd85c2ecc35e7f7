package com.lanrera.fullmp3.tatadev;

/**
 * The kind of a playlist track, named in the screens' track type arrays: an asset file in the
 * playlist's folder, a file at a URL, or a live stream.
 */
enum TrackType {
	ASSET("asset"),
	REMOTE("url"),
	LIVE_STREAM("stream");

	private final String typeName;

	TrackType(final String typeName) {
		this.typeName = typeName;
	}

	final boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	/**
	 * Unknown or missing names are read as asset tracks.
	 */
	static TrackType fromName(final String name) {
		for (TrackType type : values()) {
			if (type.typeName.equalsIgnoreCase(name)) {
				return type;
			}
		}
		return ASSET;
	}

	final String getName() {
		return typeName;
	}
}
