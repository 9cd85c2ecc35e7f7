/*
 * Has no state. The byte constructor ignores marker and only delegates to the private one.
 */
package com.lanrera.fullmp3.tatadev;

public final class EmptyHolder
{
  private EmptyHolder() {}

  EmptyHolder(byte marker)
  {
    this();
  }
}
