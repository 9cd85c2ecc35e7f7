package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist: a screen sets its asset folder, modes and class name, and the tracks come
 * from the four resource arrays (files, titles, descriptions, track types), either at once or
 * later in the playlist manager, which adds them to the tracks the playlist already holds.
 */
final class PlaylistExpander {
	private String id;
	private String name;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private BackgroundDefaults backgroundDefaults = BackgroundDefaults.AUTOMATIC;
	private int currentIndex = -1;
	private volatile TaskState state = TaskState.PENDING;

	PlaylistExpander(final Context context) {
	}

	PlaylistExpander(final String id, final String name) {
		this.id = id;
		this.name = name;
	}

	PlaylistExpander setFolder(final String folder) {
		id = folder;
		return this;
	}

	PlaylistExpander setClassName(final String className) {
		name = className;
		return this;
	}

	PlaylistExpander setTracks(final Context context, final int filesResId, final int titlesResId,
			final int descriptionsResId, final int trackTypesResId) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
	}

	PlaylistExpander withTracks(final List<AudioItem> existing) {
		tracks.addAll(existing);
		return this;
	}

	PlaylistExpander setBackgroundDefaults(final BackgroundDefaults defaults) {
		backgroundDefaults = defaults;
		return this;
	}

	PlaylistExpander with(final BackgroundDefaults defaults) {
		return setBackgroundDefaults(defaults);
	}

	PlaylistExpander setPlayOrder(final PlayOrder order) {
		playOrder = order;
		return this;
	}

	PlaylistExpander with(final PlayOrder order) {
		return setPlayOrder(order);
	}

	PlaylistExpander setRepeatMode(final RepeatMode mode) {
		repeatMode = mode;
		return this;
	}

	PlaylistExpander with(final int index) {
		currentIndex = index;
		return this;
	}

	/**
	 * Adds a track for each file; a missing title is the file name, a missing description or
	 * type is empty or an asset. Stops early once cancelled.
	 */
	PlaylistExpander addTracks(final String[] files, final String[] titles, final String[] descriptions,
			final String[] trackTypes) {
		state = state == TaskState.CANCELLED ? state : TaskState.RUNNING;
		for (int i = 0; i < files.length && state != TaskState.CANCELLED; i++) {
			String title = i < titles.length ? titles[i] : files[i];
			String description = i < descriptions.length ? descriptions[i] : "";
			String type = i < trackTypes.length ? trackTypes[i] : null;
			tracks.add(new AudioItem(files[i], title, description, TrackType.fromName(type)));
		}
		return this;
	}

	/**
	 * Returns null once cancelled.
	 */
	Playlist build() {
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.FINISHED;
		return new Playlist(id, name, tracks, playOrder, repeatMode, backgroundDefaults, currentIndex);
	}

	void cancel() {
		state = TaskState.CANCELLED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
