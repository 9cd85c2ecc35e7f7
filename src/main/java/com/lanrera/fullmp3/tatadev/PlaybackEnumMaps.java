/*
 * Static lookup tables that map the ordinal of each PlayOrder, PlaylistError, PlaybackState and
 * RepeatMode constant to a small 1-based number. For example,
 * PLAY_ORDER_MAPPINGS[PlayOrder.SHUFFLE.ordinal()] is 2, and a constant that is not listed maps to
 * 0. The tables are filled once, when the class is initialised.
 */
package com.lanrera.fullmp3.tatadev;

final class PlaybackEnumMaps {
	/**
	 * Sized from values() so every constant has a slot, even one that is not given a number below.
	 */
	static final int[] PLAY_ORDER_MAPPINGS = new int[PlayOrder.values().length];
	static final int[] ERROR_MAPPINGS;
	static final int[] STATE_MAPPINGS;
	static final int[] REPEAT_MAPPINGS;

	static {
		// Catching NoSuchFieldError lets class initialisation finish even if a referenced constant
		// is absent from the enum at run time; that slot then simply stays 0.
		try {
			PLAY_ORDER_MAPPINGS[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAY_ORDER_MAPPINGS[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {
		}
		ERROR_MAPPINGS = new int[PlaylistError.values().length];
		try {
			ERROR_MAPPINGS[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e3) {
		}
		try {
			ERROR_MAPPINGS[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e4) {
		}
		try {
			ERROR_MAPPINGS[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e5) {
		}
		STATE_MAPPINGS = new int[PlaybackState.values().length];
		try {
			STATE_MAPPINGS[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e6) {
		}
		try {
			STATE_MAPPINGS[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e7) {
		}
		try {
			STATE_MAPPINGS[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e8) {
		}
		try {
			STATE_MAPPINGS[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e9) {
		}
		REPEAT_MAPPINGS = new int[RepeatMode.values().length];
		try {
			REPEAT_MAPPINGS[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e10) {
		}
		try {
			REPEAT_MAPPINGS[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e11) {
		}
		try {
			REPEAT_MAPPINGS[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e12) {
		}
	}
}
