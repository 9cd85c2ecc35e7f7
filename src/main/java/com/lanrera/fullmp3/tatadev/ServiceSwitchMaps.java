/*
 * Holds its own set of ordinal-to-case tables for the same four enums, with the same numbering as
 * the player's tables. Each slot holds a case number starting at 1 at the constant's ordinal
 * index, and unassigned slots stay 0. Every assignment is wrapped separately, so a
 * NoSuchFieldError for one constant leaves just that slot at 0 and class loading still succeeds.
 */
package com.lanrera.fullmp3.tatadev;

// Ordinal lookup tables for switch statements on these enums
final class ServiceSwitchMaps {
    
    /**
     * This array is sized eagerly; the other three are allocated inside the static block before
     * they are filled.
     */
    static final int[] shuffleModeMap = new int[ShuffleMode.values().length];
    static final int[] playlistErrorMap;
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;
    
    static {
        try {
            shuffleModeMap[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        
        try {
            shuffleModeMap[ShuffleMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        
        playlistErrorMap = new int[PlaylistError.values().length];
        try {
            playlistErrorMap[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        
        try {
            playlistErrorMap[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        
        try {
            playlistErrorMap[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            // For example, Preparing maps to case 1 and Paused to case 4, whatever order
            // PlaybackState declares them in.
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
