package com.lanrera.fullmp3.tatadev;

/**
 * Tags of one track as read by MediaMetadataRetriever. Any tag the file lacks is null; empty()
 * holds empty strings. Built by TrackMetadataBuilder.
 */
final class TrackInfo {
	private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "");

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	/** Milliseconds, as the decimal string the retriever gives. */
	private final String duration;
	private final String genre;

	TrackInfo(final String title, final String artist, final String album, final String year,
			final String duration, final String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/**
	 * The shared result of a lookup that found nothing.
	 */
	static TrackInfo empty() {
		return EMPTY;
	}

	String getTitle() {
		return title;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	String getDuration() {
		return duration;
	}

	String getGenre() {
		return genre;
	}
}
