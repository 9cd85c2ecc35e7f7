/*
 * Holds four lookup tables, for play order, playlist error, playback state and repeat mode. Each
 * table turns an enum ordinal into a case number starting at 1, so code can branch on a fixed
 * number. Each array is sized to its enum's values() length and filled once by the static
 * initializer when the class is first used. If a constant is absent at runtime, referencing it
 * raises NoSuchFieldError, which is caught, so that entry stays 0 and matches no case.
 */
package com.lanrera.fullmp3.tatadev;

final class EnumSwitchMaps7 {

	/**
	 * Only this array is allocated at its declaration. The other three are allocated in the static
	 * block just before being filled.
	 */
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

	static {
		try {
			// Example: the entry at SEQUENTIAL's ordinal becomes 1 and the entry at SHUFFLE's
			// becomes 2. Any ordinal not set here stays 0.
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch(NoSuchFieldError nosuchfielderror) {
			;
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch(NoSuchFieldError nosuchfielderror) {
			;
		}
		// Entries for SAVING, LOADING and EXPANDING get 1, 2 and 3 in that order.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch(NoSuchFieldError nosuchfielderror) {
			;
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch(NoSuchFieldError nosuchfielderror) {
			;
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch(NoSuchFieldError nosuchfielderror) {
			;
		}
		// Preparing, Stopped, Playing and Paused get 1 to 4 in the order written here, which need
		// not be their ordinal order.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch(NoSuchFieldError nosuchfielderror) {
			;
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch(NoSuchFieldError nosuchfielderror) {
			;
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch(NoSuchFieldError nosuchfielderror) {
			;
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch(NoSuchFieldError nosuchfielderror) {
			;
		}
		$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch(NoSuchFieldError nosuchfielderror) {
			;
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch(NoSuchFieldError nosuchfielderror) {
			;
		}
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch(NoSuchFieldError nosuchfielderror) {
			;
		}
	}
}
