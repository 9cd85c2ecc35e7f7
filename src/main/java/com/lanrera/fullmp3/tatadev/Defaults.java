/*
 * Holds one shared EmptyHolder instance, built once when the class loads.
 */
package com.lanrera.fullmp3.tatadev;

final class Defaults
{

	public static final EmptyHolder instance = new EmptyHolder((byte)0);

}
