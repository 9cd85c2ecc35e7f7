/*
 * Static tables that map each enum constant's ordinal to a fixed case number starting at 1. This
 * lets switches over PlayOrder, PlaylistError, PlaybackState and RepeatMode keep stable case
 * numbers even if the declaration order of an enum changes. Each table is sized to
 * values().length, so any constant not listed keeps 0 and falls to the default branch. Each slot
 * is filled in its own try that swallows NoSuchFieldError. A constant missing from the enum at run
 * time therefore leaves its slot at 0 and does not break class initialization.
 */
package com.lanrera.fullmp3.tatadev;

// Ordinal lookup tables used by switches over these enums
final class EnumSwitchMaps27
{
    /**
     * Only this table is created in its declaration. The other three are created inside the static
     * block, each just before it is filled.
     */
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

    static
    {
        try
        {
            // Case 1 always means SEQUENTIAL and case 2 SHUFFLE, whatever their ordinals. For
            // example, if SHUFFLE were declared first, slot 0 would hold 2.
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        // PlaylistError cases are numbered in this order: ERROR_SAVING 1, ERROR_LOADING 2,
        // ERROR_EXPANDING 3.
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        // PlaybackState cases are numbered Preparing 1, Stopped 2, Playing 3 and Paused 4.
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        // RepeatMode cases are numbered OFF 1, ONE_TRACK 2 and ALL_TRACKS 3.
        $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
