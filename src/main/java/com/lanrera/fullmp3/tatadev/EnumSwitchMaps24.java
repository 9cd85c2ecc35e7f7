/*
 * Holds one table per enum, each indexed by a constant's ordinal and holding a small case number
 * from 1 upward. Slots for constants not listed stay 0. Each assignment sits in its own try block,
 * so a constant that no longer exists at runtime raises NoSuchFieldError and leaves only its own
 * entry at 0; the rest of the table and class still load.
 */
package com.lanrera.fullmp3.tatadev;

// Ordinal lookup tables for switch statements over these enums.
final class EnumSwitchMaps24 {
	/**
	 * Sized by values().length so every ordinal has a slot; PlayOrder maps SEQUENTIAL to 1 and
	 * SHUFFLE to 2.
	 */
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

	static {
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// Each remaining table is created right before it is filled, since its field has no
		// initializer; PlaylistError maps saving, loading and expanding to 1, 2 and 3.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// PlaybackState maps Preparing, Stopped, Playing and Paused to 1 through 4, in that order.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3.
		$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
