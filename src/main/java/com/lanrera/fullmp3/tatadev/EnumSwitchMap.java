/*
 * Holds lookup tables that turn an enum constant's ordinal into a small case number, so switches
 * over PlaybackOrder, ErrorType, PlaybackState and RepeatMode can branch on plain ints. Each array
 * is sized to its enum's values().length and filled once, in the static initializer, when the
 * class is first used. A slot that no listed constant reaches stays 0, which no case number uses.
 * Each assignment has its own try, so a NoSuchFieldError for one constant leaves only that slot at
 * 0 and the rest still load.
 */
package com.lanrera.fullmp3.tatadev;

final class EnumSwitchMap
{

    /**
     * Example: SEQUENTIAL maps to 1 and SHUFFLE to 2 at their ordinal positions, whatever order
     * the enum declares them in.
     */
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackOrder[] = new int[PlaybackOrder.values().length];
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$ErrorType[];
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[];
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[];

    static 
    {
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackOrder[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackOrder[PlaybackOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        $SwitchMap$com$alquran$fullmp3$tatadev$ErrorType = new int[ErrorType.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            // The four listed PlaybackState constants get cases 1 to 4; any constant not listed
            // here reads 0.
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
