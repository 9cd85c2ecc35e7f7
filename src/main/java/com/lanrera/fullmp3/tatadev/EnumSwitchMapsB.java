/*
 * Holds the same four ordinal-to-case tables as EnumSwitchMaps3, for ShuffleMode, PlaylistStatus,
 * PlayerState and RepeatMode. Constants are numbered from 1 in the order listed, and any slot that
 * is never set stays 0. Each array is sized by values().length, so indexing by any constant's
 * ordinal() stays in bounds.
 */
package com.lanrera.fullmp3.tatadev;

// Ordinal lookup tables used by switch statements over enums
final class EnumSwitchMapsB
{

	/**
	 * As an example, RepeatMode.ALL_TRACKS ends up as 3 at its own ordinal, whatever that ordinal
	 * is.
	 */
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode = new int[ShuffleMode.values().length];
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayerState;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

	static
	{
		// Each try catches NoSuchFieldError on its own, so a constant absent from the enum when
		// the code runs skips just that slot rather than failing class initialization.
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError _ex) { }
		// The PlaylistStatus, PlayerState and RepeatMode arrays are allocated here in the static
		// block, each right before its entries are filled.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError _ex) { }
		$SwitchMap$com$alquran$fullmp3$tatadev$PlayerState = new int[PlayerState.values().length];
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError _ex) { }
		$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError _ex) { }
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError _ex) { }
	}
}
