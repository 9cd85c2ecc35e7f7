/*
 * Holds four static lookup tables for switch statements over PlayOrder, PlaylistError, PlayerState
 * and RepeatMode. Each table turns an enum constant's ordinal into a small case number. Each table
 * is sized to its enum's values() and filled in the static initializer with 1-based numbers in the
 * listed order; slots not listed stay 0. A switch reads table[constant.ordinal()] and branches on
 * that number, so its cases stay fixed even if the enum's constants are reordered.
 */
package com.lanrera.fullmp3.tatadev;

final class PlayerEnumSwitchMaps3
{
	/**
	 * This table is created at its declaration, while the other three are created in the static
	 * block before being filled.
	 */
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder =
		
		new int[ PlayOrder.values().length ];
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayerState;
	static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;
	
	static
	{
		// Each assignment is wrapped on its own, so a constant missing at run time raises
		// NoSuchFieldError, which is swallowed. That leaves only its slot at 0 while the rest of
		// the table is still filled.
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch( final NoSuchFieldError e ) { }
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch( final NoSuchFieldError e ) { }
		$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[ PlaylistError.values().length ];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		}
		catch( final NoSuchFieldError e ) { }
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		}
		catch( final NoSuchFieldError e ) { }
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch( final NoSuchFieldError e ) { }
		// For example, if Paused had ordinal 3, this table would hold 4 at index 3, and a switch
		// reading it would take its fourth case.
		$SwitchMap$com$alquran$fullmp3$tatadev$PlayerState = new int[ PlayerState.values().length ];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch( final NoSuchFieldError e ) { }
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch( final NoSuchFieldError e ) { }
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch( final NoSuchFieldError e ) { }
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch( final NoSuchFieldError e ) { }
		$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[ RepeatMode.values().length ];
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch( final NoSuchFieldError e ) { }
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch( final NoSuchFieldError e ) { }
		try {
			$SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch( final NoSuchFieldError e ) { }
	}
}
