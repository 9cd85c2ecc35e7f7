/*
 * Maps each enum constant's ordinal to a fixed case number starting at 1, so that switches branch
 * on an int that does not depend on the declared order of the constants; slots left unset stay 0
 * and match no case.
 */
package com.lanrera.fullmp3.tatadev;

// Ordinal lookup tables for switches over these enums.
final class EnumSwitchMaps6 {
	static final int[] playOrderSwitch = new int[PlayOrder.values().length];
	static final int[] playlistStatusSwitch;
	static final int[] playbackStateSwitch;
	static final int[] repeatModeSwitch;

	static {
		// Each entry has its own try: if a constant is missing at run time, the NoSuchFieldError
		// is swallowed and only that slot stays 0.
		try {
			playOrderSwitch[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playOrderSwitch[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		// Each array is sized from values(), so every ordinal of the loaded enum has a slot;
		// ERROR_LOADING's ordinal, for example, holds 2.
		playlistStatusSwitch = new int[PlaylistStatus.values().length];
		try {
			playlistStatusSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playlistStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playlistStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		playbackStateSwitch = new int[PlaybackState.values().length];
		try {
			playbackStateSwitch[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playbackStateSwitch[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playbackStateSwitch[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playbackStateSwitch[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}
		repeatModeSwitch = new int[RepeatMode.values().length];
		try {
			repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
	}
}
