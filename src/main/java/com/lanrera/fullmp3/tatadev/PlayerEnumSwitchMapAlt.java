/*
 * Builds four ordinal-indexed int tables, for PlayMode, PlaylistErrorType, PlaybackState and
 * RepeatMode, giving each listed constant a stable 1-based case number. Java zero-fills the
 * arrays, so any constant not assigned below reads 0. The tables are final and filled once, when
 * the class is first initialized.
 */
package com.lanrera.fullmp3.tatadev;

final class PlayerEnumSwitchMapAlt
{
    /**
     * values().length fixes the size, so the ordinal() of any PlayMode constant is in range. This
     * initializer precedes the static block in textual order and therefore runs first.
     */
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayMode = new int[PlayMode.values().length];
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistErrorType;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

    static
    {
        // Catching NoSuchFieldError per assignment means a missing constant skips only its own
        // store. Class initialization still completes, with that slot left at 0.
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayMode[PlayMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayMode[PlayMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        // This table is created here rather than at its declaration. The assignment must come
        // before the stores below, or they would hit a null array.
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistErrorType = new int[PlaylistErrorType.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistErrorType[PlaylistErrorType.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistErrorType[PlaylistErrorType.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistErrorType[PlaylistErrorType.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        // Example: RepeatMode.ALL_TRACKS reads 3 and RepeatMode.OFF reads 1, independent of where
        // either is declared in the enum.
        $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {
        }
    }
}
