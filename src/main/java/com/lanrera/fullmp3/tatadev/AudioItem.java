package com.lanrera.fullmp3.tatadev;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is a file name relative to the playlist's asset folder for
 * asset tracks, and a URL otherwise.
 */
public final class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String uri;
	private final String description;
	private final TrackType trackType;

	AudioItem(final String uri, final String title, final String description, final TrackType trackType) {
		this(uri, title, "", "", "", description, trackType);
	}

	AudioItem(final String uri, final String title, final String artist, final String album,
			final String year, final String description, final TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.description = description;
		this.trackType = trackType;
	}

	static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Two items are the same track when both are null, or when their URIs and titles match.
	 */
	static boolean isSame(final AudioItem first, final AudioItem second) {
		if (first == null || second == null) {
			return first == second;
		}
		return first.uri.equals(second.uri) && first.title.equals(second.title);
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

	String getUri() {
		return uri;
	}

	String getDescription() {
		return description;
	}

	TrackType getTrackType() {
		return trackType;
	}

	boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/**
	 * Only files at a URL can be downloaded into the cache.
	 */
	boolean isDownloadable() {
		return trackType == TrackType.REMOTE;
	}

	/**
	 * Shared texts name the URI of tracks that are not inside the app.
	 */
	boolean isUriShared() {
		return trackType != TrackType.ASSET;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(description);
		out.writeString(trackType.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), TrackType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(final int size) {
			return new AudioItem[size];
		}
	};
}
