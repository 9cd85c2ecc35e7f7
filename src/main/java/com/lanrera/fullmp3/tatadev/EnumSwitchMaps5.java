/*
 * Holds one int table per enum, indexed by a constant's ordinal and holding that constant's switch
 * case number. The tables are filled once in class initialisation, and a constant with no entry
 * keeps the int default of 0.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Maps enum constants to the case indexes used by switch statements.
 */
final class EnumSwitchMaps5 {

	/**
	 * This table is sized at declaration, and the other three are sized inside the static block
	 * just before they are filled.
	 */
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

	static {
		// Each assignment sits in its own try, so a constant that is absent at runtime raises
		// NoSuchFieldError and leaves only its own slot at 0. Class initialisation does not fail.
		// For example, if SHUFFLE has ordinal 1, slot 1 holds 2, and a switch on SHUFFLE takes
		// case 2.
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError error) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError error) {}
		// The PlaylistError cases are numbered 1 to 3 in the order saving, loading, expanding.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError error) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError error) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError error) {}
		// The PlaybackState cases are numbered 1 to 4: Preparing, Stopped, Playing, Paused.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError error) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError error) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError error) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError error) {}
		// The RepeatMode cases are numbered 1 to 3: OFF, ONE_TRACK, ALL_TRACKS.
		$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError error) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError error) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError error) {}
	}

}
