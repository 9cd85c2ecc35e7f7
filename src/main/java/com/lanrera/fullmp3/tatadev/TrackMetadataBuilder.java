/*
 * Each setter stores one tag and returns the same builder, so calls chain in any order and a
 * repeated setter keeps the last value. build copies the six fields into a new TrackInfo and may
 * be called again for another instance.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Collects the tags a metadata task read and builds the TrackInfo. Tags never set stay null.
 */
final class TrackMetadataBuilder {
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	TrackMetadataBuilder setTitle(final String title) {
		this.title = title;
		return this;
	}

	TrackMetadataBuilder setArtist(final String artist) {
		this.artist = artist;
		return this;
	}

	TrackMetadataBuilder setAlbum(final String album) {
		this.album = album;
		return this;
	}

	TrackMetadataBuilder setYear(final String year) {
		this.year = year;
		return this;
	}

	TrackMetadataBuilder setDuration(final String duration) {
		this.duration = duration;
		return this;
	}

	TrackMetadataBuilder setGenre(final String genre) {
		this.genre = genre;
		return this;
	}

	TrackInfo build() {
		// All six are Strings in the constructor's order, so a swapped argument would still
		// compile and mix the tags.
		return new TrackInfo(title, artist, album, year, duration, genre);
	}
}
