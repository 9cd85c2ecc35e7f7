/*
 * Holds the same four ordinal-indexed tables as SwitchMapHolder9, with identical numbers, built by
 * its own static initializer. Each array has one slot per enum constant. Listed constants get 1,
 * 2, 3 or 4 in declaration order, and every unlisted slot remains 0.
 */
package com.lanrera.fullmp3.tatadev;

// Lookup tables from enum ordinals to switch case numbers
final class SwitchMapHolderAlt {
	/**
	 * One slot per ShuffleMode value. SEQUENTIAL gets 1 and SHUFFLE gets 2.
	 */
	static final int[] SHUFFLE_MODE = new int[ShuffleMode.values().length];
	static final int[] PLAYLIST_ERROR;
	static final int[] PLAYBACK_STATE;
	static final int[] REPEAT_MODE;
	
	static {
	    // A NoSuchFieldError for a constant that is absent at run time is swallowed, so only that
	    // slot stays 0 and initialization goes on.
	    try {
	            SHUFFLE_MODE[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
	    } catch (final NoSuchFieldError e) {
	    }

	    try {
	            SHUFFLE_MODE[ShuffleMode.SHUFFLE.ordinal()] = 2;
	    } catch (final NoSuchFieldError e) {
	    }

	    // Sized from PlaylistError.values() after the shuffle table is filled. The three error
	    // constants get 1 through 3.
	    PLAYLIST_ERROR = new int[PlaylistError.values().length];
	    try {
	            PLAYLIST_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1;
	    } catch (final NoSuchFieldError e) {
	    }

	    try {
	            PLAYLIST_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2;
	    } catch (final NoSuchFieldError e) {
	    }

	    try {
	            PLAYLIST_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
	    } catch (final NoSuchFieldError e) {
	    }

	    // Preparing, Stopped, Playing and Paused get 1 through 4.
	    PLAYBACK_STATE = new int[PlaybackState.values().length];
	    try {
	            PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
	    } catch (final NoSuchFieldError e) {
	    }

	    try {
	            PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
	    } catch (final NoSuchFieldError e) {
	    }

	    try {
	            PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
	    } catch (final NoSuchFieldError e) {
	    }

	    try {
	            PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
	    } catch (final NoSuchFieldError e) {
	    }

	    // RepeatMode is filled last. A constant added later without an entry here reads as 0.
	    REPEAT_MODE = new int[RepeatMode.values().length];
	    try {
	            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
	    } catch (final NoSuchFieldError e) {
	    }

	    try {
	            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
	    } catch (final NoSuchFieldError e) {
	    }

	    try {
	            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
	    } catch (final NoSuchFieldError e) {
	    }
	}
}
