/*
 * Maps enum ordinals to case numbers for switches over PlayOrder, PlaylistError, PlaybackState and
 * RepeatMode. The static initializer fills these once, when the class loads. Each array has one
 * slot per constant, and slots never assigned stay 0.
 */
package com.lanrera.fullmp3.tatadev;

// Ordinal lookup tables used by switch statements over these enums
final class EnumSwitchMaps2
{
	/**
	 * Indexed by PlayOrder.ordinal(): SEQUENTIAL maps to 1 and SHUFFLE to 2.
	 */
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

	/**
	 * Each assignment has its own try. A constant missing at run time then raises NoSuchFieldError
	 * for that slot only, leaving it 0 while the others are still filled.
	 */
	static
	{
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		// PlaylistError case numbers: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		// PlaybackState: Preparing 1, Stopped 2, Playing 3, Paused 4. For example, a switch on
		// Paused reads index Paused.ordinal() and finds 4.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		// RepeatMode: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
		$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
