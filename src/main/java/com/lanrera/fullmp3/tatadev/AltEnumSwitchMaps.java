/*
 * Holds four static lookup tables, for ShuffleMode, PlaylistError, PlaybackState and RepeatMode,
 * that turn an enum constant's ordinal() into a fixed case number starting at 1. Switch code that
 * indexes these tables therefore keeps its cases even if an enum's declaration order changes. Each
 * table is sized by values().length and filled once, in the static initializer, when the class
 * loads. Slots for constants not listed stay 0.
 */
package com.lanrera.fullmp3.tatadev;

final class AltEnumSwitchMaps
{

    /**
     * Example: SEQUENTIAL maps to 1 and SHUFFLE to 2, whatever their actual ordinals are.
     */
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[] = new int[ShuffleMode.values().length];
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[];
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[];
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[];

    static 
    {
        try
        {
            // Each assignment has its own try. If a constant is missing from the enum at run time,
            // the NoSuchFieldError hits only that entry. It is swallowed, so that slot stays 0 and
            // the remaining entries are still filled.
            $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // PlaylistError cases: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3.
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // PlaybackState cases: Preparing 1, Stopped 2, Playing 3, Paused 4; any other constant
        // keeps 0.
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // RepeatMode cases: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }
}
