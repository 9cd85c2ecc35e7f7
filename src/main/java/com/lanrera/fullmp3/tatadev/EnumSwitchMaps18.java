/*
 * Holds four lookup tables, one per enum, that turn a constant's ordinal into a fixed case number
 * starting at 1, for example RepeatMode.ALL_TRACKS to 3 whatever its ordinal. Each table is sized
 * to values().length and filled in the static initializer. Constants that are not listed keep the
 * default 0. Each store is wrapped so that a NoSuchFieldError for an absent constant is swallowed
 * and the remaining entries are still filled.
 */
package com.lanrera.fullmp3.tatadev;

final class EnumSwitchMaps18
{
    /**
     * Only this table is created in its declaration; the other three are created inside the static
     * block just before being filled.
     */
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$OperationError;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;
    
    static 
    {
        try
        {
            // Numbers follow the order written here, not ordinal order: SEQUENTIAL gets 1 and
            // SHUFFLE gets 2.
            $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {  }
        
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {  }
        
        // Creating each later table sits outside any try, so only the individual stores tolerate
        // an absent constant.
        $SwitchMap$com$alquran$fullmp3$tatadev$OperationError = new int[OperationError.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$OperationError[OperationError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {  }
        
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$OperationError[OperationError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {  }
        
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$OperationError[OperationError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {  }
        
        // Playback states map Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4; any
        // other PlaybackState constant reads 0.
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {  }
        
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {  }
        
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {  }
        
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {  }
        
        // RepeatMode entries: OFF is 1, ONE_TRACK is 2, ALL_TRACKS is 3.
        $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {  }
        
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {  }
        
        try
        {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {  }
    }
}
