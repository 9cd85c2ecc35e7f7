package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen with the player's place in them. A playlist is identified by its asset
 * folder, which is its id; its name is the class name of the screen that built it. In shuffle
 * order the tracks are played in the order of a shuffled list of their indexes.
 */
public final class Playlist {
	private final String id;
	private final String name;
	private final List<AudioItem> items;
	private final List<Integer> order = new ArrayList<Integer>();
	private PlayOrder playOrder;
	private RepeatMode repeatMode;
	private BackgroundDefaults backgroundDefaults;
	private PlaybackState state = PlaybackState.Stopped;
	private int currentIndex = -1;

	Playlist(final String id, final String name, final List<AudioItem> items, final PlayOrder playOrder,
			final RepeatMode repeatMode, final BackgroundDefaults backgroundDefaults, final int currentIndex) {
		this.id = id;
		this.name = name;
		this.items = new ArrayList<AudioItem>(items);
		this.playOrder = playOrder;
		this.repeatMode = repeatMode;
		this.backgroundDefaults = backgroundDefaults;
		for (int i = 0; i < this.items.size(); i++) {
			order.add(i);
		}
		if (isValidIndex(currentIndex)) {
			this.currentIndex = currentIndex;
		}
		if (playOrder == PlayOrder.SHUFFLE) {
			shuffle();
		}
	}

	/**
	 * A playlist must be expanded by its manager when the resource arrays hold tracks to build,
	 * a track type for each file.
	 */
	static boolean isExpandable(final Context context, final int trackTypesResId, final int filesResId) {
		Resources resources = context.getResources();
		int files = resources.getStringArray(filesResId).length;
		return files > 0 && resources.getStringArray(trackTypesResId).length >= files;
	}

	/**
	 * Kept for the callers that check the playlists' shared state before comparing two lists; the
	 * lists hold no shared state, so there is nothing to check.
	 */
	static void checkState() {
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	String getFolder() {
		return id;
	}

	List<AudioItem> getTracks() {
		return Collections.unmodifiableList(items);
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(final int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * Returns null for an index outside the list.
	 */
	AudioItem getItem(final int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getUri(final int index) {
		AudioItem item = getItem(index);
		return item == null ? null : item.getUri();
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(final int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	boolean isCurrentIndex(final int index) {
		return currentIndex != -1 && currentIndex == index;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	int indexOf(final AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSame(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOfUri(final String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	PlayOrder getPlayOrder() {
		return playOrder;
	}

	PlayOrder getMode() {
		return playOrder;
	}

	void setPlayOrder(final PlayOrder playOrder) {
		this.playOrder = playOrder;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(final RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	int getPosition() {
		return currentIndex;
	}

	BackgroundDefaults getFlags() {
		return backgroundDefaults;
	}

	PlaybackState getState() {
		return state;
	}

	void setState(final PlaybackState state) {
		this.state = state;
	}

	/**
	 * Builds a new shuffled play order.
	 */
	void shuffle() {
		Collections.shuffle(order);
	}

	/**
	 * Both lists come from the same folder.
	 */
	boolean matches(final Playlist other) {
		return other != null && id.equals(other.id);
	}

	/**
	 * Both lists come from the same folder and hold the same tracks in the same places.
	 */
	boolean isEqualTo(final Playlist other) {
		if (other == this) {
			return true;
		}
		if (!matches(other) || other.items.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSame(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	boolean hasSameOrder(final Playlist other) {
		return other != null && order.equals(other.order);
	}

	/**
	 * Moves to the next track in play order. At the end of the list the playlist starts over only
	 * when all tracks repeat; a track that repeats on its own is kept when it ended by itself.
	 * Returns false when there is no next track.
	 */
	boolean moveToNext(final AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
			return true;
		}
		int place = currentIndex == -1 ? -1 : placeOf(currentIndex);
		if (place + 1 < items.size()) {
			currentIndex = indexAt(place + 1);
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = indexAt(0);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Moves to the previous track in play order; before the first track it goes to the last one
	 * when all tracks repeat, and otherwise stays.
	 */
	boolean moveToPrevious() {
		if (items.isEmpty()) {
			return false;
		}
		int place = currentIndex == -1 ? 0 : placeOf(currentIndex);
		if (place > 0) {
			currentIndex = indexAt(place - 1);
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = indexAt(items.size() - 1);
		} else {
			currentIndex = indexAt(0);
			return false;
		}
		return true;
	}

	private int placeOf(final int index) {
		return playOrder == PlayOrder.SHUFFLE ? order.indexOf(index) : index;
	}

	private int indexAt(final int place) {
		return playOrder == PlayOrder.SHUFFLE ? order.get(place) : place;
	}
}
