/*
 * Holds four lookup tables, one per enum, each indexed by a constant's ordinal and holding a fixed
 * case number starting at 1. Code reading table[x.ordinal()] gets the same number regardless of
 * the order in which the constants are declared. A constant with no entry reads 0.
 */
package com.lanrera.fullmp3.tatadev;

final class PlayerEnumSwitchMap
{
    /**
     * Sized from PlayMode.values().length, so every ordinal is a valid index. This initializer
     * runs before the static block below, because Java runs static initializers in textual order.
     */
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayMode = new int[PlayMode.values().length];
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistErrorType;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

    static
    {
        // Each store sits in its own try. A constant absent at run time throws NoSuchFieldError
        // for that line only, leaving its slot at 0 instead of failing class initialization.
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
        // The other three tables are created inside the block, each just before it is filled,
        // because their final fields have no initializer.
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
        // Example: PlaybackState.Paused maps to 4 whatever its ordinal, so reordering the enum
        // constants does not change the numbers read back.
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
