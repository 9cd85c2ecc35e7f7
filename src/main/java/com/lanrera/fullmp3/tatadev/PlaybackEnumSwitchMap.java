/*
 * Builds lookup tables that map the ordinal of each constant in four enums to a fixed case number
 * starting at 1. Switches over PlayOrder, PlaylistError, PlaybackState and RepeatMode can then
 * dispatch on small ints that stay the same if declaration order changes.
 */
package com.lanrera.fullmp3.tatadev;

final class PlaybackEnumSwitchMap {
	/**
	 * Every table is sized by its enum's value count, and any constant not listed keeps 0, which
	 * matches no case.
	 */
	static final int[] playOrders = new int[PlayOrder.values().length];
	static final int[] playlistErrors;
	static final int[] playbackStates;
	static final int[] repeatModes;

	static {
		try {
			playOrders[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (final NoSuchFieldError ignored) {
			//Ignore
		}

		try {
			playOrders[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (final NoSuchFieldError ignored) {
			//Ignore
		}

		playlistErrors = new int[PlaylistError.values().length];

		try {
			playlistErrors[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError ignored) {
			//Ignore
		}

		try {
			playlistErrors[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError ignored) {
			//Ignore
		}

		try {
			playlistErrors[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError ignored) {
			//Ignore
		}

		// Example: if Paused were declared first, index 0 here would hold 4.
		playbackStates = new int[PlaybackState.values().length];

		try {
			playbackStates[PlaybackState.Preparing.ordinal()] = 1;
		} catch (final NoSuchFieldError ignored) {
			//Ignore
		}

		try {
			playbackStates[PlaybackState.Stopped.ordinal()] = 2;
		} catch (final NoSuchFieldError ignored) {
			//Ignore
		}

		try {
			playbackStates[PlaybackState.Playing.ordinal()] = 3;
		} catch (final NoSuchFieldError ignored) {
			//Ignore
		}

		try {
			playbackStates[PlaybackState.Paused.ordinal()] = 4;
		} catch (final NoSuchFieldError ignored) {
			//Ignore
		}

		repeatModes = new int[RepeatMode.values().length];

		try {
			repeatModes[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError ignored) {
			//Ignore
		}

		try {
			repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError ignored) {
			//Ignore
		}

		try {
			repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError ignored) {
			//Ignore
		}
	}
}
