/*
 * Holds one shared NonInstantiable instance, built once when the class loads.
 */
package com.lanrera.fullmp3.tatadev;

final class SharedDefaults {
	public static final NonInstantiable DEFAULT = new NonInstantiable((byte) 0);
}
