/*
 * Holds lookup tables from enum ordinals to small case numbers for four enums, built once when the
 * class loads. Each table is sized to its enum's value count. Listed constants get 1, 2, 3 or 4 in
 * the order written, and unlisted ordinals keep the default 0. Each store has its own try, so a
 * NoSuchFieldError on one constant leaves the other entries filled.
 */
package com.lanrera.fullmp3.tatadev;

final class SwitchMaps {

	/**
	 * SEQUENTIAL maps to 1 and SHUFFLE maps to 2; any mode not listed reads as 0.
	 */
	static final int[] PlaybackMode_switchMap = new int[PlaybackMode.values().length];

	static final int[] PlaylistError_switchMap;

	static final int[] PlaybackState_switchMap;

	static final int[] RepeatMode_switchMap;

	static {
		try { PlaybackMode_switchMap[PlaybackMode.SEQUENTIAL.ordinal()] = 1; }
		catch(NoSuchFieldError e) {}
		try { PlaybackMode_switchMap[PlaybackMode.SHUFFLE.ordinal()] = 2; }
		catch(NoSuchFieldError e) {}
		PlaylistError_switchMap = new int[PlaylistError.values().length];
		try { PlaylistError_switchMap[PlaylistError.ERROR_SAVING.ordinal()] = 1; }
		catch(NoSuchFieldError e) {}
		try { PlaylistError_switchMap[PlaylistError.ERROR_LOADING.ordinal()] = 2; }
		catch(NoSuchFieldError e) {}
		try { PlaylistError_switchMap[PlaylistError.ERROR_EXPANDING.ordinal()] = 3; }
		catch(NoSuchFieldError e) {}
		PlaybackState_switchMap = new int[PlaybackState.values().length];
		try { PlaybackState_switchMap[PlaybackState.Preparing.ordinal()] = 1; }
		catch(NoSuchFieldError e) {}
		try { PlaybackState_switchMap[PlaybackState.Stopped.ordinal()] = 2; }
		catch(NoSuchFieldError e) {}
		try { PlaybackState_switchMap[PlaybackState.Playing.ordinal()] = 3; }
		catch(NoSuchFieldError e) {}
		try { PlaybackState_switchMap[PlaybackState.Paused.ordinal()] = 4; }
		catch(NoSuchFieldError e) {}
		RepeatMode_switchMap = new int[RepeatMode.values().length];
		try { RepeatMode_switchMap[RepeatMode.OFF.ordinal()] = 1; }
		catch(NoSuchFieldError e) {}
		try { RepeatMode_switchMap[RepeatMode.ONE_TRACK.ordinal()] = 2; }
		catch(NoSuchFieldError e) {}
		try { RepeatMode_switchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3; }
		catch(NoSuchFieldError e) {}
	}
}
