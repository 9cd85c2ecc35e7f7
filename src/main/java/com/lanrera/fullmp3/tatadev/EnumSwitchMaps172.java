/*
 * Builds four int tables once, when the class loads, indexed by ordinal for PlayOrder,
 * PlaylistError, PlaybackState and RepeatMode. Each table maps a constant to a fixed case number
 * starting at 1, so a switch can branch on that number rather than on the ordinal. Any entry left
 * unset stays 0, which matches no case. Each assignment has its own guard. If a constant is
 * missing from the enum at run time, the NoSuchFieldError is swallowed, so only that entry stays 0
 * and the rest are still filled.
 */
package com.lanrera.fullmp3.tatadev;

// Ordinal lookup tables for switch statements over these enums.
final class EnumSwitchMaps172 {

    /**
     * Indexed by PlayOrder ordinal. SEQUENTIAL holds 1 and SHUFFLE holds 2.
     */
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[];
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[];
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[];
    static final int $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[];

    static {

        // Sizing from values().length makes every ordinal a valid index.
        $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder = new int[PlayOrder.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState = new int[PlaybackState.values().length];
        try {
            // PlaybackState cases follow the order written here, not declaration order. Preparing
            // is case 1 whatever its ordinal is.
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$alquran$fullmp3$tatadev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
