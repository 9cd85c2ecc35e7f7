/*
 * Fills four tables once, at class load, that map each enum constant's ordinal to a case number.
 * The tables cover play order, playlist results, playback state and repeat mode.
 */
package com.lanrera.fullmp3.tatadev;

// Ordinal lookup tables for switches over the player enums
final class EnumSwitchMap2 {
	/**
	 * Each array is sized to its enum's constant count, and any ordinal not assigned below stays
	 * 0.
	 */
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistResult;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;
	static {
		// Each entry is guarded so that a NoSuchFieldError, raised if that constant is absent at
		// run time, leaves only that entry at 0 while the rest of the table is still filled.
		try { $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2; } catch (NoSuchFieldError e) {}
		// The remaining tables are built inside the static block and numbered from 1 in listing
		// order; for example, ERROR_SAVING is 1, ERROR_LOADING is 2 and ERROR_EXPANDING is 3.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistResult = new int[PlaylistResult.values().length];
		try { $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistResult[PlaylistResult.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistResult[PlaylistResult.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistResult[PlaylistResult.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) {}
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
		try { $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) {}
		$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
		try { $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) {}
		try { $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) {}
	}
}
