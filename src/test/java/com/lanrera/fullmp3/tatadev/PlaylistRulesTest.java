/*
 * Builds four-track asset playlists directly and checks how moveToNext and moveToPrevious move the
 * current index under each order and repeat mode, along with the comparison methods. The file
 * names double as titles, and the descriptions are empty. No service or screen is involved.
 */
package com.lanrera.fullmp3.tatadev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The order and repeat rules that playback and the screens' previous/next buttons rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
	/**
	 * Files and titles have four entries each, while the descriptions array is empty.
	 */
	private static Playlist playlist(final PlayOrder order, final RepeatMode repeat) {
		String[] files = {"a.wav", "b.wav", "c.wav", "d.wav"};
		String[] types = {"asset", "asset", "asset", "asset"};
		return new PlaylistExpander("Folder/list", "Screen").with(order).setRepeatMode(repeat)
				.addTracks(files, files, new String[0], types).build();
	}

	@Test
	public void sequentialEndsOrWrapsByRepeatMode() {
		Playlist list = playlist(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		list.setCurrentIndex(3);
		// At the last index with repeat OFF, moveToNext returns false and leaves the index at 3.
		assertFalse(list.moveToNext(AdvanceReason.AUTOMATIC));
		assertEquals(3, list.getCurrentIndex());
		list.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(list.moveToNext(AdvanceReason.MANUAL));
		assertEquals(0, list.getCurrentIndex());
		// Under ALL_TRACKS, moveToPrevious from 0 wraps back to 3.
		assertTrue(list.moveToPrevious());
		assertEquals(3, list.getCurrentIndex());
	}

	@Test
	public void oneTrackRepeatsOnlyWhenItEndsByItself() {
		Playlist list = playlist(PlayOrder.SEQUENTIAL, RepeatMode.ONE_TRACK);
		list.setCurrentIndex(1);
		// ONE_TRACK keeps index 1 for an AUTOMATIC advance, but a MANUAL one moves on to 2.
		assertTrue(list.moveToNext(AdvanceReason.AUTOMATIC));
		assertEquals(1, list.getCurrentIndex());
		assertTrue(list.moveToNext(AdvanceReason.MANUAL));
		assertEquals(2, list.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceAndStepsBackAlongItsOrder() {
		Playlist list = playlist(PlayOrder.SHUFFLE, RepeatMode.OFF);
		Set<Integer> played = new HashSet<Integer>();
		int previous = -1;
		// Loops until moveToNext returns false; each index must be new, so the four tracks are
		// each played exactly once.
		while (list.moveToNext(AdvanceReason.AUTOMATIC)) {
			assertTrue(played.add(list.getCurrentIndex()));
			if (played.size() == 3) {
				// Records the third track played, which moveToPrevious must return to from the
				// fourth.
				previous = list.getCurrentIndex();
			}
		}
		assertEquals(4, played.size());
		assertTrue(list.moveToPrevious());
		assertEquals(previous, list.getCurrentIndex());
	}

	@Test
	public void comparesBySourceTracksAndOrder() {
		Playlist list = playlist(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		Playlist same = playlist(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		// Same source and screen, but no tracks.
		Playlist fewer = new PlaylistExpander("Folder/list", "Screen").build();
		assertTrue(list.isEqualTo(same));
		// matches holds for the empty list with the same source, while isEqualTo also needs the
		// same tracks.
		assertTrue(list.matches(fewer));
		assertFalse(list.isEqualTo(fewer));
		assertTrue(list.hasSameOrder(same));
		assertEquals(2, list.indexOfUri("c.wav"));
		// An empty item is not in the list, so indexOf gives -1.
		assertEquals(-1, list.indexOf(AudioItem.empty()));
	}
}
