/*
 * Builds lookup tables that turn the ordinal of each PlaybackOrder, PlaylistStatus, PlayerState
 * and RepeatMode constant into a fixed 1-based case number. The numbers are literals, so they stay
 * the same if the enums are reordered. Each table is sized by values().length when the class
 * initializes, and any entry not set stays 0.
 */
package com.lanrera.fullmp3.tatadev;

final class EnumSwitchMaps25 {
    /**
     * Set in its declaration, this table is filled first in the static block: SEQUENTIAL maps to
     * 1, SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackOrder = new int[PlaybackOrder.values().length];
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$PlayerState;
    static final int[] $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode;

    static {
        // NoSuchFieldError is thrown if the enum at run time lacks the named constant; catching it
        // skips just that entry, which then stays 0 and matches no case.
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackOrder[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackOrder[PlaybackOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Example: PlayerState.Playing.ordinal() indexes a cell holding 3, whatever that ordinal
        // is.
        $SwitchMap$com$alquran$fullmp3$tatadev$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
        try {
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
