/*
 * Static tables mapping each constant's ordinal in PlaybackOrder, ErrorKind, PlaybackState and
 * RepeatMode to a 1-based case number, so that a switch can branch on a number that stays stable
 * even if the enum order changes. Each table has one slot per enum value and is filled when the
 * class initializes. Slots for constants that are not listed stay 0. For example,
 * ErrorKind.ERROR_LOADING.ordinal() indexes a slot that holds 2.
 */
package com.lanrera.fullmp3.tatadev;

final class EnumSwitchMapsAlt {
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackOrder = new int[PlaybackOrder.values().length];
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$ErrorKind;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

	static {
		// A missing constant raises NoSuchFieldError only for its own entry; catching it keeps the
		// remaining entries filled.
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackOrder[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackOrder[PlaybackOrder.SHUFFLE.ordinal()] = 2;
		} catch (final NoSuchFieldError ignored) {
		}

		// The final fields that are declared without an initializer must each be assigned once in
		// this block.
		$SwitchMap$com$alquran$fullmp3$tatadev$ErrorKind = new int[ErrorKind.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$ErrorKind[ErrorKind.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$ErrorKind[ErrorKind.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$ErrorKind[ErrorKind.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError ignored) {
		}

		// Preparing, Stopped, Playing and Paused map to 1 through 4 in that order.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (final NoSuchFieldError ignored) {
		}

		$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError ignored) {
		}
	}
}
