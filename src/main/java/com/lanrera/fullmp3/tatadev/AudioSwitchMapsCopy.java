/*
 * Holds the same four ordinal-to-case tables as AudioSwitchMaps, with identical numbering, for
 * PlayOrder, PlaylistError, PlaybackState and RepeatMode. Each array is sized from values().length
 * and filled once when the class initialises, so map[value.ordinal()] yields the 1-based case
 * number of a listed constant and 0 otherwise. Both classes must be edited together if a number
 * changes, or code using one table will disagree with code using the other.
 */
package com.lanrera.fullmp3.tatadev;

final class AudioSwitchMapsCopy {
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

    static {
        // Every assignment has its own try so that a constant absent at run time, which throws
        // NoSuchFieldError, leaves just that slot at 0 and lets initialisation carry on.
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Unassigned slots stay at the default 0, a value no case number takes.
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
            // Preparing 1, Stopped 2, Playing 3, Paused 4; the numbers follow these assignments
            // rather than the enum's declared order.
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
            // OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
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
