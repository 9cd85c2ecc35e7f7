/*
 * Maps each constant of PlayOrder, PlaylistError, PlaybackState and RepeatMode, by its ordinal, to
 * a case number counted from 1, so that switch statements can branch on an int. Each table is
 * sized by its enum's values(). A slot that is never filled stays 0, which matches no case.
 */
package com.lanrera.fullmp3.tatadev;

// Ordinal lookup tables used by switches over these enums
final class EnumSwitchMaps31
{
	/**
	 * The PlayOrder table is allocated where it is declared. The other three are allocated in the
	 * static block, each one just before the assignments that fill it, because writing into a
	 * final array that was never allocated would throw.
	 */
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;
	
	static
	{
		// Each assignment has its own try. If a constant is missing from the enum at run time, the
		// NoSuchFieldError skips only that slot and the rest of the table is still filled.
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[ PlayOrder.SEQUENTIAL.ordinal() ] = 1;
		}
		catch ( NoSuchFieldError handled )
		{
		}
		
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[ PlayOrder.SHUFFLE.ordinal() ] = 2;
		}
		catch ( NoSuchFieldError handled )
		{
		}
		
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];
		
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[ PlaylistError.ERROR_SAVING.ordinal() ] = 1;
		}
		catch ( NoSuchFieldError handled )
		{
		}
		
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[ PlaylistError.ERROR_LOADING.ordinal() ] = 2;
		}
		catch ( NoSuchFieldError handled )
		{
		}
		
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[ PlaylistError.ERROR_EXPANDING.ordinal() ] = 3;
		}
		catch ( NoSuchFieldError handled )
		{
		}
		
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
		
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[ PlaybackState.Preparing.ordinal() ] = 1;
		}
		catch ( NoSuchFieldError handled )
		{
		}
		
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[ PlaybackState.Stopped.ordinal() ] = 2;
		}
		catch ( NoSuchFieldError handled )
		{
		}
		
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[ PlaybackState.Playing.ordinal() ] = 3;
		}
		catch ( NoSuchFieldError handled )
		{
		}
		
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[ PlaybackState.Paused.ordinal() ] = 4;
		}
		catch ( NoSuchFieldError handled )
		{
		}
		
		$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
		
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[ RepeatMode.OFF.ordinal() ] = 1;
		}
		catch ( NoSuchFieldError handled )
		{
		}
		
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[ RepeatMode.ONE_TRACK.ordinal() ] = 2;
		}
		catch ( NoSuchFieldError handled )
		{
		}
		
		try
		{
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[ RepeatMode.ALL_TRACKS.ordinal() ] = 3;
		}
		catch ( NoSuchFieldError handled )
		{
		}
	}
}
