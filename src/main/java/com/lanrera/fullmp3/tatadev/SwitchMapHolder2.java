/*
 * Maps enum constants to fixed case numbers by ordinal, so a switch can index an array with
 * ordinal() and branch on stable values starting at 1. Each array is sized from values().length
 * when the class initializes. Slots for constants not listed keep the default 0.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Ordinal lookup tables for switches over the playback enums.
 */
final class SwitchMapHolder2
{
    static final int[] PLAYBACK_ORDER = new int[PlaybackOrder.values().length];
    /**
     * These three are assigned in the static block after PLAYBACK_ORDER is filled; all four are
     * ready once class initialization finishes.
     */
    static final int[] PLAYLIST_ERROR;
    static final int[] PLAYBACK_STATE;
    static final int[] REPEAT_MODE;

    static
    {
        try
        {
            // Each store catches NoSuchFieldError, so a constant missing at run time leaves its
            // slot at 0 instead of failing class initialization.
            PLAYBACK_ORDER[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            PLAYBACK_ORDER[PlaybackOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        
        // ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3; e.g. if
        // ERROR_LOADING has ordinal 0, then PLAYLIST_ERROR[0] is 2.
        PLAYLIST_ERROR = new int[PlaylistError.values().length];
        try
        {
            PLAYLIST_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            PLAYLIST_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            PLAYLIST_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        
        // Preparing, Stopped, Playing and Paused map to 1 to 4 in that order.
        PLAYBACK_STATE = new int[PlaybackState.values().length];
        try
        {
            PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        REPEAT_MODE = new int[RepeatMode.values().length];
        try
        {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
    }
}
