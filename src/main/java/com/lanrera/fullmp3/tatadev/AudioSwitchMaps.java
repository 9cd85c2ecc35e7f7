/*
 * Translates constants of PlayOrder, PlaylistError, PlaybackState and RepeatMode into fixed case
 * numbers through int arrays indexed by ordinal(). Each array is sized from values().length and
 * filled once in the static initialiser, so a lookup such as map[state.ordinal()] gives a 1-based
 * number for a listed constant and 0 for any constant not named here. The numbers come from the
 * order of assignments below, not from the enums' declared order, so they stay put if constants
 * are reordered.
 */
package com.lanrera.fullmp3.tatadev;

final class AudioSwitchMaps {
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

    static {
        // Each assignment sits in its own try so that a constant missing at run time, which raises
        // NoSuchFieldError on access, leaves only its own slot at 0 while the rest of the table
        // still fills.
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Slots not assigned keep Java's default 0, which no case number uses, so any
        // PlaylistError constant not named below maps to 0.
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
        try {
            // PlaybackState numbering is Preparing 1, Stopped 2, Playing 3, Paused 4; for example
            // PlaybackState.Paused looks up to 4 whatever its ordinal is.
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
        try {
            // RepeatMode numbering is OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
