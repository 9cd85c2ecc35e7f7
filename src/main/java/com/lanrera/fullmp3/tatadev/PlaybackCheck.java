/*
 * Single-method contract for objects that report through isActive whether they are currently
 * active.
 */
package com.lanrera.fullmp3.tatadev;

public interface PlaybackCheck {
    public boolean isActive();
}
