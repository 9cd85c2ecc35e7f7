/*
 * Holds four static int tables, one per enum, each indexed by a constant's ordinal and holding a
 * case number from 1 upward. They are filled once when the class initializes. A switch can read
 * table[value.ordinal()] and branch on that small number, so its cases stay fixed even if the
 * enum's constants are reordered.
 */
package com.lanrera.fullmp3.tatadev;

// Lookup tables used by switch statements over the player enums
final class PlayerSwitchMaps2 {
	/**
	 * Sized by values().length, so every ordinal is a valid index; any entry not set below stays
	 * 0.
	 */
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode = new int[ShuffleMode.values().length];
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

	static {
		// Each assignment has its own try, so a NoSuchFieldError for a constant missing at run
		// time skips only that entry. The entry is left at 0 and the rest of the table still
		// fills.
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror1) {
		}
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror2) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror3) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror4) {
		}
		// The other tables are created inside the initializer and filled the same way; for
		// example, Paused maps to 4 and ALL_TRACKS to 3.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror5) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror6) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror7) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError nosuchfielderror8) {
		}
		$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror9) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror10) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror11) {
		}
	}
}
