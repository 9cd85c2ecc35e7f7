/*
 * Builds one lookup table per playback enum, mapping each constant's ordinal to a fixed case
 * number from 1 upward. All four tables are filled once, when the class is first initialized. A
 * switch can index a table by ordinal() and branch on these numbers, so the cases do not depend on
 * the enum's declaration order. Slots for constants not listed here stay 0.
 */
package com.lanrera.fullmp3.tatadev;

// Ordinal lookup tables for switch statements over the playback enums.
final class SwitchMapHolder6
{
  //-----------------------------------------------------------------------
  static final int[] playOrderMap = new int[PlayOrder.values().length];
  /**
   * Unlike playOrderMap, these three are sized inside the static block, each just before it is
   * filled.
   */
  static final int[] playlistStatusMap;
  static final int[] playbackStateMap;
  static final int[] repeatModeMap;

  //-----------------------------------------------------------------------
  static
  {
    // Each store sits in its own try. A constant missing at run time throws NoSuchFieldError,
    // which is swallowed and leaves that slot 0, while the remaining stores still run.
    try
    {
      playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch(NoSuchFieldError ex) { }
    try
    {
      playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch(NoSuchFieldError ex) { }

    playlistStatusMap = new int[PlaylistStatus.values().length];
    try
    {
      playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch(NoSuchFieldError ex) { }
    try
    {
      playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch(NoSuchFieldError ex) { }
    try
    {
      playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch(NoSuchFieldError ex) { }

    // For example, if Paused has ordinal 3, then playbackStateMap[3] holds 4.
    playbackStateMap = new int[PlaybackState.values().length];
    try
    {
      playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch(NoSuchFieldError ex) { }
    try
    {
      playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch(NoSuchFieldError ex) { }
    try
    {
      playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
    }
    catch(NoSuchFieldError ex) { }
    try
    {
      playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
    }
    catch(NoSuchFieldError ex) { }

    repeatModeMap = new int[RepeatMode.values().length];
    try
    {
      repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
    }
    catch(NoSuchFieldError ex) { }
    try
    {
      repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch(NoSuchFieldError ex) { }
    try
    {
      repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch(NoSuchFieldError ex) { }
  }
}
